/*
 * Builds and runs the app's custom dialogs. Builder collects the title, the message or a
 * replacement content view, the button texts, colours and backgrounds, cancel behaviour and a list
 * item listener, and touches no view until create(). create() then inflates the layout, sizes the
 * window, fills in the views and wires the buttons through setButtonListener. After that,
 * setByMask wires a radio group or a radio list, depending on the dialogType bitmask. The static
 * EditFactory and EditRadioFactory methods and RadioListFactory.creat() produce content views to
 * pass to Builder.setContentView. The dialog keeps its listeners and selectedIndex, and onStop
 * clears the listeners.
 */
package my.yes.devicemanager.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import my.yes.devicemanager.R;

public class Hojy_CustomDialog extends Dialog {
    private Bundle mData;
    /**
     * Bitmask of NORMAL, RADIOGROUP, EDIT and RADIO_LIST, copied from the Builder in create();
     * onStart only tests the EDIT bit.
     */
    private int mDialogType = 0;
    private DialogInterface.OnClickListener positiveListener = null;
    private DialogInterface.OnClickListener negativeListener = null;
    private DialogInterface.OnClickListener neutraltiveListener = null;
    public static final int NORMAL = 0x00;
    /**
     * The flags are distinct bits (1, 2, 4), so they can be OR-ed together; NORMAL (0) asks for no
     * extra wiring.
     */
    public static final int RADIOGROUP = 0x01;
    public static final int EDIT = 0x02;
    public static final int RADIO_LIST = 0x04;
    /**
     * Values the radio-group listener in setByMask writes into selectedIndex: -1 for nothing
     * checked, 0 for the first radio and 1 for the second.
     */
    public static final int RADIO_NO_SELECTED = -1;
    public static final int RADIO_SELECTED_1 = 0;
    public static final int RADIO_SELECTED_2 = 1;
    /**
     * Written by the radio-group listener and by list item clicks, and read by callers, typically
     * inside button handlers; it starts at 0 until one of those writes it.
     */
    public int selectedIndex ;
    public Boolean isChecked;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Compared through Boolean.TRUE.equals, so null behaves like false and the dialog stays open
     * after an item click.
     */
    private Boolean isClickAndClose = false;


    public Hojy_CustomDialog(Context context) {
        super(context);
    }

    public Hojy_CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public Bundle getData() {
        return mData;
    }

    /**
     * Attaches an arbitrary Bundle for callers to read back through getData; onStop resets it to
     * null.
     */
    public void setData(Bundle data) {
        this.mData = data;
    }

    /**
     * Looks the view up in the current content, so it does nothing before setContentView, or when
     * create() has replaced R.id.message with a custom content view.
     */
    public void setMessage(String msg) {
        TextView tv = findViewById(R.id.message);
        if (null != tv) {
            tv.setText(msg);
        }
    }

    /**
     * Writes into the layout's own R.id.title TextView rather than the window title; it does
     * nothing if that view is missing.
     */
    public void setTitle(CharSequence title) {
        TextView tv = findViewById(R.id.title);
        if (null != tv) {
            tv.setText(title);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        //如果是Edit则，设置光标位于文字末尾
        if ((mDialogType & EDIT) != 0) {
            EditText et = findViewById(R.id.dialog_edit);
            if (null != et) {
                et.setSelection(et.length());
            }
        }
    }
    /**
     * Stores the listener in a field and installs a click handler that reads the field only when
     * clicked, so a later call replaces the behaviour. A click never dismisses the dialog by
     * itself; the listener must do that. Values of which other than the three button constants are
     * ignored, and the button ids must exist in the current content view.
     */
    public void setButtonListener(int which, DialogInterface.OnClickListener listener) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                positiveListener = listener;
                findViewById(R.id.btn_positive)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The null check matters because onStop clears these fields;
                                // clicks after a stop do nothing.
                                if (null != positiveListener) positiveListener.onClick(Hojy_CustomDialog.this, DialogInterface.BUTTON_POSITIVE);

                            }
                        });
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                negativeListener = listener;
                findViewById(R.id.btn_negative)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (null != negativeListener) negativeListener.onClick(Hojy_CustomDialog.this, DialogInterface.BUTTON_NEGATIVE);

                            }
                        });
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                neutraltiveListener = listener;
                findViewById(R.id.btn_neutral)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (null != neutraltiveListener) neutraltiveListener.onClick(Hojy_CustomDialog.this, DialogInterface.BUTTON_NEUTRAL);

                            }
                        });
                break;

            default:
                break;
        }
    }
    /**
     * Requires R.id.dialog_listview in the content, with a RadioListAdapter (as built by
     * RadioListFactory.creat) because of the cast below. A click moves the radio mark, records
     * selectedIndex, forwards to the caller and optionally dismisses, in that order, so the
     * caller's callback can already read selectedIndex.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener,Boolean isClickAndClose) {
        Log.i("houxg","setting...");
        itemClickListener = listener;
        this.isClickAndClose = isClickAndClose;
        ListView listView = (ListView) findViewById(R.id.dialog_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RadioListFactory.RadioListAdapter adp = (RadioListFactory.RadioListAdapter)((ListView)parent).getAdapter();
                adp.setSelect(position);
                selectedIndex = position;
                if(itemClickListener != null){
                    itemClickListener.onItemClick(parent, view, position, id);
                }
                // Boolean.TRUE.equals handles a null flag without unboxing it.
                if(Boolean.TRUE.equals(Hojy_CustomDialog.this.isClickAndClose)){
                    Hojy_CustomDialog.this.dismiss();
                }
            }
        });
    }
    /**
     * Drops the listeners and the data. Builder.create installs button listeners only once, so a
     * dialog shown again after stopping has buttons that do nothing until setButtonListener is
     * called again; the list keeps updating its selection and still honours the close flag.
     */
    @Override
    protected void onStop() {
        Log.i("APNModifyActivity", "Dialog stop");
        isChecked = null;
        itemClickListener = null;
    positiveListener = null;
        negativeListener = null;
        neutraltiveListener = null;
        mData = null;

        super.onStop();
    }


    /**
     * 根据输入的文字内容构造一个可编辑的视图
     * @param activity
     * @param text 编辑框中的文字内容
     * @param filters 用于输入框过滤的过滤器，也可为null
     */
    public static View EditRadioFactory(Context activity, String text,InputFilter[] filters) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View editView = inflater.inflate(R.layout.dialog_edit_radio, null, true);
        ((EditText)editView.findViewById(R.id.dialog_edit)).setText(text == null ? "" : text);
        if(null != filters) {
            ((EditText)editView.findViewById(R.id.dialog_edit)).setFilters(filters);
        }
        return editView;
    }
    /**
     * Same view as the three-argument overload, plus a literal hint.
     */
    public static View EditRadioFactory(Context activity, String text,InputFilter[] filters, String hint) {
        View editView = EditRadioFactory(activity, text, filters);
        ((EditText)editView.findViewById(R.id.dialog_edit)).setHint(hint);
        return editView;
    }
    /**
     * Resolves the hint through the given context's resources before applying it.
     */
    public static View EditRadioFactory(Context activity, String text,InputFilter[] filters, int hintStrId) {
        View editView = EditRadioFactory(activity, text, filters);
        String hint = activity.getResources().getString(hintStrId);
        ((EditText)editView.findViewById(R.id.dialog_edit)).setHint(hint);
        return editView;
    }

    /**
     * Same as EditRadioFactory but inflates the plain dialog_edit layout; the returned view's
     * EditText carries id R.id.dialog_edit, which onStart looks for.
     */
    public static View EditFactory(Context activity, String text,InputFilter[] filters) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View editView = inflater.inflate(R.layout.dialog_edit, null, true);
        ((EditText)editView.findViewById(R.id.dialog_edit)).setText(text == null ? "" : text);
        if(null != filters) {
            ((EditText)editView.findViewById(R.id.dialog_edit)).setFilters(filters);
        }
        return editView;
    }
    public static View EditFactory(Context activity, String text,InputFilter[] filters, String hint) {
        View editView = EditFactory(activity, text, filters);
        ((EditText)editView.findViewById(R.id.dialog_edit)).setHint(hint);
        return editView;
    }
    public static View EditFactory(Context activity, String text,InputFilter[] filters, int hintStrId) {
        View editView = EditFactory(activity, text, filters);
        String hint = activity.getResources().getString(hintStrId);
        ((EditText)editView.findViewById(R.id.dialog_edit)).setHint(hint);
        return editView;
    }


    /**
     * Each create() call builds a new dialog and stores it in the dialog field. The radio-group
     * listener reads that field when it fires, so it writes selectedIndex into whichever dialog
     * this Builder created last.
     */
    public static class Builder {


        private Context mContext;
        private Hojy_CustomDialog dialog;

        private int dialogType = 0;
        /**
         * Whatever layout is used must contain title, layout_title, dialog_content, message and
         * the three button ids, because create() looks them up without null checks.
         */
        private int DialogLayoutId = R.layout.dialogfix;
        /**
         * The default empty string keeps an empty title bar; only null (setNoTitle) hides
         * layout_title.
         */
        private String title = "";
        private CharSequence messageText = "";
        /**
         * Applied only when different from CENTER, so the default leaves the layout's own gravity
         * untouched.
         */
        private int msgGravity = Gravity.CENTER;
        /**
         * When set, it takes the message view's place at the same child index in dialog_content,
         * and setByMask searches it for radio or list ids.
         */
        private View contentView = null;
        private boolean mCancelable = true;

        /**
         * A null text hides that button in setButton and decides which single-button backgrounds
         * create() applies.
         */
        private String positiveBtnText = null;
        private String neutralBtnText = null;
        private String negativeBtnText = null;

        private DialogInterface.OnClickListener positiveBtnClickListener = null;
        private DialogInterface.OnClickListener negativeBtnClickListener = null;
        private DialogInterface.OnClickListener neutralBtnClickListener = null;

        /**
         * -1 means no override; any other id is applied after every default background, so it
         * wins.
         */
        private int positiveBtnBgId = -1;
        private int negativeBtnBgId = -1;
        private int neutralBtnBgId = -1;

        private int positiveBtnTextColorId = R.color.white;
        private int negativeBtnTextColorId = R.color.dark_blue_text_color;
        private int neutralBtnTextColorId = R.color.white;

        private int positiveBtnBgColorId = R.color.app_ytl_color;
        private int negativeBtnBgColorId = R.color.grey;
        private int neutralBtnBgColorId = R.color.app_ytl_color;

        private AdapterView.OnItemClickListener itemClickListener = null;

        /**
         * Stays null unless setOnItemClickListener is called, which the dialog treats as "do not
         * close".
         */
        private Boolean isClickAndClose;

        public static int  COLOR_NEGATIVE = 0xFF919191;
        public static int  COLOR_POSITIVE = 0xFF45A2E1;
        /**
         * 构造器的初始化
         * @param context
         */
        public Builder(Context context){
            mContext = context;
        }

        /**
         * 一个dialog 可以不设置title就是
         *  所以不设置title 定义了这个方法
         * 如果没有title需要这样写：
         *
         * new Hojy_CustomDialog.Builder(accountInfoActivity).setNoTitle().******.create();
         *
         * @return
         */
        public Builder setNoTitle(){
            this.title = null;
            return this;
        }

        /**
         * 设置标题
         *
         * @param title
         * @return
         */
        public Builder setTitle(String title){
            this.title = title;
            return this;
        }

        /**
         * 建议使用该方法 设置标题
         *
         * @param resourceId
         * @return
         */
        public Builder setTitle(int resourceId){
            this.title =  (String) mContext.getText(resourceId);
            return this;
        }

        /**
         * 设置要提示的内容
         *
         * @param msgString
         * @return
         */
        public Builder setMessage(String msgString) {
            this.messageText = msgString;
            return this;
        }

        /**
         * Keeps any styled spans in the text, since messageText is a CharSequence.
         */
        public Builder setMessage(CharSequence msgString) {
            this.messageText = msgString;
            return this;
        }

        /**
         * 建议使用本方法 设置要提示的内容
         *
         * @param msgID
         * @return
         */
        public Builder setMessage(int msgID) {
            this.messageText = (String) mContext.getText(msgID);
            return this;
        }



        public Builder setMessageGravity(int gravity) {
            this.msgGravity = gravity;
            return this;
        }

        /**
         * 设置替代提示信息显示在对话框中的视图
         * @param view 在对话框中使用该视图
         * @return
         */
        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        /**
         * 设置替代提示信息显示在对话框中的视图
         * @param view 在对话框中使用该视图
         * @param dialogType
         * @return
         */
        public Builder setContentView(View view,int dialogType) {
            // dialogType is the flag mask, e.g. RADIOGROUP | EDIT = 3 gets both the radio wiring
            // and the caret move; the one-argument overload leaves the previous type in place.
            this.contentView = view;
            this.dialogType = dialogType;
            return this;
        }

        public Builder setNegativeButton(int negativeBtnId,
                                         DialogInterface.OnClickListener listener) {
            this.negativeBtnText = (String) mContext.getText(negativeBtnId);
            this.negativeBtnClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeBtnText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeBtnText = negativeBtnText;
            this.negativeBtnClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(int positiveBtnId,
                                         DialogInterface.OnClickListener listener) {
            this.positiveBtnText = (String) mContext.getText(positiveBtnId);
            this.positiveBtnClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveBtnText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveBtnText = positiveBtnText;
            this.positiveBtnClickListener = listener;
            return this;

        }
        public Builder setNeutralButton(int neutralBtnId,
                                        DialogInterface.OnClickListener listener) {
            this.neutralBtnText = (String) mContext.getText(neutralBtnId);
            this.neutralBtnClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(String neutralText,
                                        DialogInterface.OnClickListener listener) {
            this.neutralBtnText = neutralText;
            this.neutralBtnClickListener = listener;
            return this;

        }
        /**
         * 按钮显示取反（交换正面、负面按钮的背景和文字颜色）
         *
         * @return
         */
        public Builder setButtonInverse() {
            // Only fills the override fields, so create() applies these drawables after its
            // defaults; the neutral button is unaffected.
            this.positiveBtnBgId = R.drawable.btn_dialog_positiveinv;
            this.negativeBtnBgId = R.drawable.btn_dialog_negativeinv;
            this.positiveBtnTextColorId = R.color.btn_text_dialog_negative;
            this.negativeBtnTextColorId = R.color.btn_text_dialog_positive;
            return this;
        }

        /**
         * 设置相应按键的背景
         * @param whichButton DialogInterface.BUTTON_POSITIVE 、 DialogInterface.BUTTON_NEGATIVE 、 DialogInterface.BUTTON_NEUTRAL
         * @param id
         * @return
         */
        public Builder setButtonBg(int whichButton,int id) {
            switch (whichButton) {
                case DialogInterface.BUTTON_POSITIVE:
                    this.positiveBtnBgId = id;
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    this.negativeBtnBgId = id;
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    this.neutralBtnBgId = id;
                    break;

                default:
                    break;
            }
            return this;
        }

        /**
         * 设置相应按钮文字的颜色
         * @param whichButton DialogInterface.BUTTON_POSITIVE 、 DialogInterface.BUTTON_NEGATIVE 、 DialogInterface.BUTTON_NEUTRAL
         * @param id
         * @return
         */
        public Builder setButtonTextColor(int whichButton,int id) {
            switch (whichButton) {
                case DialogInterface.BUTTON_POSITIVE:
                    this.positiveBtnTextColorId = id;
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    this.negativeBtnTextColorId = id;
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    this.neutralBtnTextColorId = id;
                    break;
                default:
                    break;
            }
            return this;
        }

        /**
         * onBackPressed && setCanceledOnTouchOutside(external)
         */
        public Builder setCancelable(boolean isCancelable) {
            this.mCancelable = isCancelable;
            return this;
        }

        /**
         * Returns void, so it cannot be chained; it must be called before create() to take effect.
         */
        public void setDialogView(int layoutId) {

            this.DialogLayoutId = layoutId;

        }



        /**
         * Used only when the dialog type includes RADIO_LIST; setByMask hands both values to the
         * dialog.
         */
        public Builder setOnItemClickListener(Boolean isClickAndClose,AdapterView.OnItemClickListener listener) {

            this.isClickAndClose = isClickAndClose;
            this.itemClickListener = listener;
            return this;
        }



        public Hojy_CustomDialog create() {

            // The content view is set before anything else, because setButtonListener and
            // setOnItemClickListener find their views through the dialog's content.
            dialog = new Hojy_CustomDialog(mContext, R.style.Hojy_Dialog);
            dialog.mDialogType = dialogType;
            LayoutInflater inflater = LayoutInflater.from(mContext);

            View layout = inflater.inflate(DialogLayoutId, null);

            dialog.setContentView(layout);
            //屏幕宽度
            Display display = ((Activity) mContext).getWindowManager()
                    .getDefaultDisplay();
            //让dialog的宽度为屏幕宽度的89%
            WindowManager.LayoutParams p = dialog.getWindow()
                    .getAttributes();
            // Multiplying before dividing keeps the precision: a 1080 px display gives 96120 / 100
            // = 961 px.
            p.width = display.getWidth()*89/100 ;
            dialog.getWindow().setAttributes(p);

            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCancelable);

            //设置Title
            if(null != title) {
                ((TextView) layout.findViewById(R.id.title)).setText(title);
            } else {
                //设置为无标题对话框
                layout.findViewById(R.id.layout_title).setVisibility(View.GONE);
            }

            //设置提示信息，或自定义显示界面
            ViewGroup dialogContent = ((ViewGroup) layout.findViewById(R.id.dialog_content));
            TextView messageView = layout.findViewById(R.id.message);
            // Without a custom view, the message text and optional gravity go into the layout's
            // message TextView; otherwise that TextView is swapped out at its index, so sibling
            // order is preserved.
            if(null == contentView) {
                messageView.setText(messageText);
                if(Gravity.CENTER != msgGravity) {
                    messageView.setGravity(msgGravity);
                }
            } else {
                int idx = dialogContent.indexOfChild(messageView);
                dialogContent.removeView(messageView);
                dialogContent.addView(contentView,idx);
            }

            Button positive = layout.findViewById(R.id.btn_positive);
            Button negative = layout.findViewById(R.id.btn_negative);
            Button neutral = layout.findViewById(R.id.btn_neutral);
            // Each visible button first gets a round-corner default (blue for negative), its
            // colour list and its listener; hidden ones are set to GONE.
            setButton(positive, DialogInterface.BUTTON_POSITIVE, positiveBtnTextColorId,
                    R.drawable.confirm_button_round_corner,
                    positiveBtnText, positiveBtnClickListener);
            setButton(neutral, DialogInterface.BUTTON_NEUTRAL, neutralBtnTextColorId,
                    R.drawable.confirm_button_round_corner,

                    neutralBtnText, neutralBtnClickListener);
            setButton(negative, DialogInterface.BUTTON_NEGATIVE, negativeBtnTextColorId,
                    R.drawable.blue_button_round_corner,

                    negativeBtnText, negativeBtnClickListener);

            // 没有设置负面按钮，则仅需要一个正面按钮
            if (null == negativeBtnText) {
                positive.setBackgroundResource(R.drawable.btn_dialog_positive_single);
            }
            //没有设置正面按钮，则仅需要一个负面按钮
            if (null == positiveBtnText) {
                negative.setBackgroundResource(R.drawable.btn_dialog_negative_single);
            }
            // The neutral button shares the negative single drawable, although setButton has
            // already hidden it when its text is null.
            if (null == neutralBtnText) {
                neutral.setBackgroundResource(R.drawable.btn_dialog_negative_single);
            }

            // Custom backgrounds come last so they override both kinds of default; a failure is
            // printed and the dialog is still returned.
            try {
                if(-1 != positiveBtnBgId)
                    positive.setBackgroundResource(positiveBtnBgId);
                if(-1 != negativeBtnBgId)
                    negative.setBackgroundResource(negativeBtnBgId);
                if(-1 != neutralBtnBgId)
                    neutral.setBackgroundResource(neutralBtnBgId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //通过多种选择加入其他属性
            try {
                setByMask();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return dialog;
        }

        /**
         * Runs once per create() and reads ids from contentView according to each set bit; the
         * RADIOGROUP and RADIO_LIST blocks are independent, so both can apply.
         */
        private void setByMask() {
            if((dialogType & RADIOGROUP) != 0) {
                RadioGroup radioGroup = contentView.findViewById(R.id.dialog_radio_group);
                final RadioButton radio1 = contentView.findViewById(R.id.dialog_radio1);
                final RadioButton radio2 = contentView.findViewById(R.id.dialog_radio2);
                TextView radio1Text = contentView.findViewById(R.id.dialog_radio1_text);
                TextView radio2Text = contentView.findViewById(R.id.dialog_radio2_text);

                // Clicking a label checks its radio button, which in turn fires the group listener
                // below.
                radio1Text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        radio1.setChecked(true);
                    }
                });
                radio2Text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        radio2.setChecked(true);
                    }
                });
                // Maps the checked id onto the RADIO_* constants; any other id, including -1 after
                // the check is cleared, becomes RADIO_NO_SELECTED.
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                        if(checkedId == radio1.getId()) {
                           dialog.selectedIndex = RADIO_SELECTED_1;
                        }
                        else if (checkedId == radio2.getId()) {
                           dialog.selectedIndex = RADIO_SELECTED_2;
                        }else{
                            dialog.selectedIndex = RADIO_NO_SELECTED;
                        }
                    }
                });
            }

            // Seeds selectedIndex from the adapter's starting row, so it is right even if the user
            // never taps. It then delegates the click handling to the dialog; the adapter must be
            // a RadioListAdapter.
            if ((dialogType & RADIO_LIST) != 0){
                ListView listView = contentView.findViewById(R.id.dialog_listview);
              RadioListFactory.RadioListAdapter adapter = ( RadioListFactory.RadioListAdapter) listView.getAdapter();


                    dialog.selectedIndex = adapter.curRadioPosition;


                    dialog.setOnItemClickListener(itemClickListener,isClickAndClose);

            }

        }

        /**
         * 配置按钮的显示
         * @param bn   对应的按钮
         * @param whichButton
         * @param textColorId
         * @param noBgId
         * @param text
         * @param listener
         */
        private void setButton(Button bn, int whichButton, int textColorId, int noBgId,
                               String text, DialogInterface.OnClickListener listener) {

            if (null != text) {
                //要使文字的颜色能跟着按钮的状态变化，必须使用color-list
                bn.setText(text);
                bn.setTextColor(mContext.getResources().getColorStateList(textColorId));
                bn.setBackgroundResource(noBgId);
                if (null != listener) {
                    dialog.setButtonListener(whichButton,listener);
                }
            } else {
                bn.setVisibility(View.GONE);
            }
        }

    }
        /**
         * Builds a ListView content view whose rows show a radio mark; call creat() and pass the
         * result to Builder.setContentView with RADIO_LIST.
         */
        public static class RadioListFactory<T> {
            /**
             * Turns each list item into the text shown in its row.
             */
            private OnBinData mBinder;

            private int layoutId = R.layout.dialog_list;
            private int itemLayoutId = R.layout.item_text_radio;
            /**
             * Number of rows the list is sized to show, 5 by default; the constructors cap it at
             * 10 but set no lower bound.
             */
            private int shownum_item=5;
            ListView listView;
            private Context mContext;
            private List<T> mListData;
            /**
             * The row marked at start, and the anchor for the initial scroll in creat().
             */
            private int mSelectedIndex = 0;

            public interface OnBinData {
                public String getText(Object obj);
            }


            public RadioListFactory(Context context,List<T> data,int curPos,OnBinData binder){
                mContext = context;
                mListData = data;
                mSelectedIndex = curPos;
                mBinder = binder;
            }

            /**
             * e.g. a request for 12 rows is clamped to 10.
             */
            public RadioListFactory(Context context,List<T> data,int curPos,int shownum_item,OnBinData binder) {
                this(context, data, curPos, binder) ;
                if(shownum_item>10){
                    shownum_item = 10;
                }
                this.shownum_item=shownum_item;
            }

            /**
             * Wraps the array in a fixed-size list view and binds each item by casting it to
             * String, so T is effectively String.
             */
            public RadioListFactory(Context context, String[] data, int curPos) {
                this(context,null,curPos,null);
                mListData = (List<T>) (List<?>) Arrays.asList(data);
                mBinder = new OnBinData() {
                    @Override
                    public String getText(Object obj) {
                        return (String)obj;
                    }
                };
            }

            public RadioListFactory(Context context, String[] data, int curPos,int shownum_item) {
                this(context, data, curPos);
                if(shownum_item>10){
                    shownum_item = 10;
                }
                this.shownum_item=shownum_item;
            }

            /**
             * Keeps the marked row in curRadioPosition, which setByMask reads directly to seed
             * selectedIndex.
             */
            public static class RadioListAdapter<T> extends ImprovedBaseAdapter<T>
            {
                int curRadioPosition ;
               OnBinData mBinder;
                public RadioListAdapter(Context context, List<T> data, int layoutId,
                                        int[] ids,int curPos,OnBinData binder) {
                    super(context, data, layoutId, ids);
                    curRadioPosition = curPos;
                    mBinder = binder;
                }
                /**
                 * Rejects positions at or beyond the size and returns false; a negative value
                 * passes the check and leaves no row marked.
                 */
                public boolean setSelect(int postion) {
                    if (postion < mData.size()) {
                        curRadioPosition = postion;

                        // Triggers a rebind of the visible rows, so binData redraws the on and off
                        // icons.
                        notifyDataSetChanged();
                        return true;
                    }
                    return false;
                }
                public int getSelected() {
                    return curRadioPosition;
                }


                /**
                 * Called for each row; exactly one row gets radio_btn_on while curRadioPosition is
                 * within range.
                 */
                @Override
                protected void binData(ViewHolder holder, int position) {
                   TextView tv_radio = (TextView) holder.getView(R.id.item_text);
                    tv_radio.setText(mBinder.getText(getItem(position)));
                    if (curRadioPosition == position) {
                        holder.getImageView(R.id.item_radio).setBackgroundResource(R.drawable.radio_btn_on);
                    }
                    else {
                        holder.getImageView(R.id.item_radio).setBackgroundResource(R.drawable.radio_btn_off);
                    }
                }
            }
            /**
             * Measures up to shownum_item rows with unconstrained specs, adds half a row when more
             * items exist, and adds dividers. For example, 8 items, a cap of 5, 100 px rows and 1
             * px dividers give 500 + 50 + 4 = 554 px. An empty adapter returns 0 and leaves the
             * height unchanged; the return value is ignored by creat().
             */
            private int calListViewHeight(ListView lv,int shownum_item){
                ListAdapter lAdapter = lv.getAdapter();
                final int listViewCount = lAdapter.getCount();
                if (listViewCount == 0) {
                    return 0;
                }
                int listViewHeight = 0;
                final int count;
                if(shownum_item > listViewCount){
                    count = listViewCount;
                }else {
                    count = shownum_item;

                }
                View listItem = null;
                for (int i = 0; i <count; i++) {
                    listItem = lAdapter.getView(i, null, lv);
                    listItem.measure(0, 0);
                    listViewHeight += listItem.getMeasuredHeight();
                }
                // 还有未显示的项时，多露出半项
                if(count < listViewCount){
                    // Uses the last measured row's height, on the assumption that rows are similar
                    // in size.
                    listViewHeight+= listItem.getMeasuredHeight()/2;
                }
                ViewGroup.LayoutParams params = lv.getLayoutParams();
                // Divider count is count - 1; the half row gets no divider.
                params.height = listViewHeight + (lv.getDividerHeight() * (count - 1));
                lv.setLayoutParams(params);
                return count;
            }


            /**
             * The layout must contain R.id.dialog_listview. The adapter gets the row layout plus
             * the text and radio ids, and the height is fixed before the view is returned.
             */
            public View creat() {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View view = inflater.inflate(layoutId,null);
                listView = (ListView) view.findViewById(R.id.dialog_listview);
                RadioListAdapter<T> adapter =  new RadioListAdapter(mContext,
                        mListData,itemLayoutId,new int[]{R.id.item_text,R.id.item_radio},mSelectedIndex,mBinder);
                listView.setAdapter(adapter);
                //显示的项数

                calListViewHeight(listView,shownum_item);
                // Scrolls so that up to two rows show above the marked one, e.g. index 7 scrolls
                // to 5; indices 0 to 2 start at the top.
                listView.setSelection(mSelectedIndex>2?mSelectedIndex-2:0);
                // Tags the view with the RADIO_LIST flag value (4).
                view.setTag(Hojy_CustomDialog.RADIO_LIST);
                return view;
            }
        }

}
