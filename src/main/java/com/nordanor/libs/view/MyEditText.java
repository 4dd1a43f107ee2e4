/*
 * Wraps an EditText with an optional text or icon label and a delete icon that clears the input.
 * An inner text watcher and focus listener keep the icon visible only while the field has focus,
 * holds text and deletion is enabled. The same watcher passes each text change on to the optional
 * listeners. Most public methods forward to the inner EditText. setMaxLength and setFilters each
 * replace the field's whole filter list, so only the last of the two calls takes effect.
 */
package com.nordanor.libs.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhengtong.app.R;

public class MyEditText extends LinearLayout {

    private EditText mEditText;
    private TextView mLable;
    private ImageView mDeleteIcon;
    private myTextWatcherListener listener;
    private Context mContext;
    private myTextWatcherChangedListener mListenerTextWatcher;
    /**
     * When false, text changes no longer show or hide the delete icon, but losing focus still
     * hides it.
     */
    private boolean deleteable = true;

    public MyEditText(Context context) {
        super(context);
        init(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates my_edit_text into this layout, then binds the views. mDeleteIcon is bound after the
     * listeners are registered. This works because the listeners read it only once the text or
     * focus changes.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.my_edit_text, this);
        mLable = (TextView) findViewById(R.id.textView1);
        mLable.setVisibility(View.GONE);
        mEditText = (EditText) findViewById(R.id.editText1);
        mEditText.setTextColor(Color.BLACK);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (null != listener) {
                    listener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
                if (null != listener) {
                    listener.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including setText and the delete icon's clear. The icon
                // is updated before either listener is called.
                if (deleteable) {
                    if (!s.toString().equals("") && mEditText.hasFocus()) {
                        mDeleteIcon.setVisibility(View.VISIBLE);
                    } else {
                        mDeleteIcon.setVisibility(View.GONE);
                    }
                }
                if (null != listener) {
                    listener.afterTextChanged(s);
                }
                if (null != mListenerTextWatcher) {
                    mListenerTextWatcher.afterMyEditTextChanged(MyEditText.this,s.toString());
                }
            }
        });

        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // setSelected here is the container's, which passes the selected state on to its
                // children. getText is this class's method and returns the input as a string.
                if (hasFocus) {
                    setSelected(true);
                    if (deleteable && getText().length() > 0) {
                        mDeleteIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    setSelected(false);
                    mDeleteIcon.setVisibility(View.GONE);
                }
            }
        });

        mDeleteIcon = (ImageView) findViewById(R.id.imageView1);
        mDeleteIcon.setClickable(true);
        mDeleteIcon.setVisibility(View.GONE);
        mDeleteIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing triggers afterTextChanged, which hides the icon because the text is now
                // empty.
                mEditText.setText("");
            }
        });
    }

    public void setDeleteable(boolean deleteable) {
        this.deleteable = deleteable;
    }

    public void setLable(String lable) {
        // A null or empty label hides it. Otherwise the text is shown and any icon set by
        // setLableIcon is removed.
        if (lable == null || lable.equals(""))
            mLable.setVisibility(View.GONE);
        else {
            mLable.setVisibility(View.VISIBLE);
            mLable.setText(lable);
            mLable.setCompoundDrawables(null, null, null, null);
        }

    }

    /**
     * Always shows the label, even when the string resource is empty, unlike setLable(String).
     */
    public void setLable(int id) {
        String lable = mContext.getString(id);
        mLable.setVisibility(View.VISIBLE);
        mLable.setText(lable);
        mLable.setCompoundDrawables(null, null, null, null);
    }

    /**
     * setCompoundDrawables draws with the bounds already set on the drawable, so they are first
     * set to its intrinsic size. The label text is emptied so only the icon, on the right, shows.
     */
    public void setLableIcon(int resId) {
        Drawable icon = mContext.getResources().getDrawable(resId);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        mLable.setVisibility(View.VISIBLE);
        mLable.setText("");
        mLable.setCompoundDrawables(null, null, icon, null);
    }

    public TextView getLabel() {
        return mLable;
    }

    /**
     * Label text comes first, then the input: label "No." and input "42" give "No.42". With an
     * icon label the text part is empty.
     */
    public String getAllText() {
        return mLable.getText().toString() + mEditText.getText().toString();
    }

    public void setText(CharSequence text) {
        mEditText.setText(text);
    }

    public void setText(int resid) {
        mEditText.setText(resid);
    }

    public void setHint(int resid) {
        mEditText.setHint(resid);
    }

    public void setHint(CharSequence hint) {
        mEditText.setHint(hint);
    }

    /**
     * Accepts unsigned digits with a decimal point.
     */
    public void setNumber() {
        mEditText.setKeyListener(new DigitsKeyListener(false, true));
    }

    public void setLines(int lines) {
        // A count of zero or less is ignored and the field stays as it was.
        if (lines > 0) {
            mEditText.setSingleLine(false);
            mEditText.setLines(lines);
        }
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public void setImeOptions(int imeOptions) {
        mEditText.setImeOptions(imeOptions);
    }

    public void setTransformationMethod(TransformationMethod method) {
        mEditText.setTransformationMethod(method);
    }

    public void clearComposingText() {
        mEditText.clearComposingText();
    }

    public void setRawInputType(int type) {
        mEditText.setRawInputType(type);
    }

    public void setListener(myTextWatcherListener listener) {
        this.listener = listener;
    }
    
    public void setTextWatcherListener(myTextWatcherChangedListener listener) {
        mListenerTextWatcher = listener;
    }

    public int getSelectionStart() {
        return mEditText.getSelectionStart();
    }

    public int getSelectionEnd() {
        return mEditText.getSelectionEnd();
    }

    public void setSelection(int index) {
        mEditText.setSelection(index);
    }

    /**
     * Hides the delete icon whichever value is passed.
     */
    public void setEnable(boolean enabled) {
        mEditText.setEnabled(enabled);
        mDeleteIcon.setVisibility(View.GONE);
    }

    /**
     * A negative length is ignored. Otherwise the filter list becomes just this length filter,
     * dropping lengthfilter if setFilters was called earlier.
     */
    public void setMaxLength(int maxLength) {
        if (maxLength >= 0) {
            mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        }
    }
    
    /**
     * Changes only the inner EditText's focusability; the container's own flag is left as it is.
     */
    @Override
    public void setFocusable(boolean focusable){
        mEditText.setFocusable(focusable);
    }
    
    public void setTextColor(int color)
    {
    	mEditText.setTextColor(color);
    }
    
    // Accepts only digits and '.', keeps the integer part below 100 and allows one decimal digit.
    public InputFilter lengthfilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // An empty source is a deletion; returning null keeps the change as it was made.
            if("".equals(source.toString())){
               return null;
           }
           String dValue = dest.toString();
           // Once the text already has a digit after the dot, nothing more can be typed: with
           // "12.5" typing "3" is dropped.
           String[] splitArray = dValue.split("\\.");
           // split drops trailing empty parts, so "42." gives one part, and typing after the dot
           // still passes this check.
           if(splitArray.length>1){
              String dotValue = splitArray[1];
              int diff = dotValue.length();
              if(diff>0){
                  return "";
              }
          }
           // When end equals start nothing is inserted, and the change is kept.
           if (end>start)
           {
               char[] acceptedChars = new char[]{'0','1','2','3','4','5','6','7','8','9','.'};
               // Every inserted character is checked. A single rejected character drops the whole
               // insertion, so pasting "4a" adds nothing.
               for (int index = start; index < end; index ++ ){
                   if (!new String(acceptedChars).contains(String.valueOf(source.charAt(index)))){
                       return "";
                   }
                   else{
                       // Builds the text as it would be after the edit. For example, "9" plus "9"
                       // gives "99", which passes, and a third "9" gives "999", which is rejected.
                       // ".5" is rejected because the part before the dot is empty, and so is a
                       // second digit after the dot.
                       String newValue = dValue.substring(0, dstart)+source+dValue.substring(dend);
                       newValue = newValue.trim();
                       // Typing "7" into "42." gives "42.7". The part before the dot is 42, below
                       // 100, and length 4 minus index 2 is 2, not above 2, so it is accepted.
                       // Typing "0" into "10" gives "100", which has no dot and is rejected
                       // because it is not below 100.
                       int i =newValue.indexOf(".");
                       if (i>=0){
                           if (TextUtils.isEmpty(newValue.substring(0,i))||Float.parseFloat(newValue.substring(0,i))>=100
                                   ||newValue.length()-i>2){
                               return "";
                           }
                       }
                       else{
                           if (TextUtils.isEmpty(newValue)||Float.parseFloat(newValue)>=100){
                               return "";
                           }
                       }
                   }
               }
               // Returning source keeps the insertion unchanged.
               return source;
           }
           else{
               return source;
           }
        }
   };
   
   /**
    * Installs lengthfilter as the field's only filter, replacing any length limit from
    * setMaxLength.
    */
   public void setFilters(){
        mEditText.setFilters(new InputFilter[]{lengthfilter});
    }

    /**
     * Called from afterTextChanged with this view and the new text, after the icon update and
     * after myTextWatcherListener.
     */
    public interface myTextWatcherChangedListener{
        void afterMyEditTextChanged(MyEditText myEditView,String s);
    }
    /**
     * Receives the inner EditText's three TextWatcher callbacks with their arguments unchanged.
     */
    public interface myTextWatcherListener {
        void beforeTextChanged(CharSequence s, int start, int count,
                int after);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void afterTextChanged(Editable s);
    }
}
