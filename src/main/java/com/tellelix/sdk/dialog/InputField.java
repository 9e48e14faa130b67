/*
 * Builds a rounded single-line input row: an optional prefix icon, a weighted EditText, then
 * either a suffix icon or a text button, all added by build() after the fluent setters have
 * configured them. The suffix icon either toggles password visibility or opens a popup of account
 * entries. That popup is filled from dropDownItems and reports selection or deletion through the
 * item listener to an InputCallback. The text button can run a 30-second countdown that disables
 * it and shows the remaining seconds. Set the input type before enablePasswordToggle, and set up
 * the icon or button before build().
 */
package com.tellelix.sdk.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tellelix.common.CountdownTimer;
import com.tellelix.common.ResourceManager;
import com.tellelix.common.WindowHelper;
import com.tellelix.log.MidLog;
import com.tellelix.sdk.input.InputWatcher;

/**
 * 输入框，包含账号记录
 */
public class InputField extends LinearLayout {
    /**
     * Ids that the shared iconClickListener switches on to choose the action for a tapped icon.
     */
    private static final int RECORD_ICON_ID = 1879048193;
    private static final int PASSWORD_TOGGLE_ID = 1879048194;
    /**
     * Entries for the account popup; each entry's toString() becomes a row label.
     */
    private Object[] dropDownItems;
    /**
     * Used only for the prefix icon; it is created lazily in build() and gets its margins set
     * again on each call.
     */
    private LinearLayout.LayoutParams iconParams;    // 图标布局属性，包含图标以及前后间距
    private ImageView prefixIcon;                   // 输入框前缀图标
    private ImageView suffixIcon;                   // 输入框后缀图标
    private final EditText editText;                 // 编辑框
    /**
     * Created by the first showRecords() and kept afterwards, so its width stays at whatever this
     * view measured at that moment.
     */
    private PopupWindow recordWindow;
    /**
     * Row container inside the popup; it stays null until the popup content is built, and
     * setDropDownList checks for that.
     */
    private LinearLayout recordList;
    private InputCallback callback;
    /**
     * The running timer, kept so that a new countdown can cancel the previous one.
     */
    private CountdownTimer countdown;
    /**
     * Null unless setRightButton ran while no suffix icon existed; every right-button helper
     * ignores calls while it is null.
     */
    public TextView rightButton;

    /**
     * Dispatches icon taps by view id; unknown ids are only logged.
     */
    private final View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case RECORD_ICON_ID:
                showRecords();
                break;
            case PASSWORD_TOGGLE_ID:
                togglePasswordVisibility();
                break;
            default:
                MidLog.d("MidInput:undefined with id '" + v.getId() + "'");
            }
        }
    };

    /**
     * Bridges popup rows to the InputCallback: delete removes the row and reports its text, while
     * select copies the text into the field, closes the popup and reports the text.
     */
    private final AccountItem.ItemListener itemListener = new AccountItem.ItemListener() {
        @Override
        public void onDelete(AccountItem item) {
            if (recordList != null) {
                recordList.removeView(item);
                recordList.requestLayout();
            }
            callback.onItemRemoved(item.getText());
        }

        @Override
        public void onSelect(AccountItem item) {
            if (editText != null) {
                editText.setText(item.getText());
            }
            if (recordWindow != null) {
                recordWindow.dismiss();
            }
            callback.onItemSelected(item.getText());
        }
    };

    public InputField(Context context) {
        super(context);
        // 使用RelativeLayout控制整体布局
        // 输入框使用水平的LinearLayout控制

        setBackgroundColor(Color.TRANSPARENT);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A 35dp radius on a 35dp-tall field is at least half the height, which gives fully
        // rounded ends.
        setBackground(roundedBackground(Color.WHITE, 0xFFCCCCCC, 1f, dpToPx(35f)));

        editText = new EditText(context);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setHintTextColor(0xFFC9C9C9);
        editText.setTextColor(0xFF333333);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        // Plain text by default; enablePasswordToggle refuses to add its icon while the type is
        // still exactly this value.
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        // Only right padding is set, because the left gap comes from the margin that build() sets.
        editText.setPadding(0, 0, dpToPx(10f), 0);

        // RelativeLayout params assume the parent is a RelativeLayout: the field is 250dp by 35dp,
        // with a 10dp top margin and a 25dp left margin.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpToPx(250f), dpToPx(35f));
        layoutParams.topMargin = dpToPx(10f);
        layoutParams.leftMargin = dpToPx(25f);
        setLayoutParams(layoutParams);
    }

    /**
     * Rectangle with a fill, rounded corners and a border; strokeWidth is in dp and gets
     * converted, but corner is used as pixels, so the popup's 10f is raw pixels.
     */
    private GradientDrawable roundedBackground(int color, int strokeColor, float strokeWidth, float corner) {
        GradientDrawable border = new GradientDrawable();
        border.setShape(GradientDrawable.RECTANGLE);
        border.setColor(color);
        border.setCornerRadius(corner);
        border.setStroke(WindowHelper.dpToPx(getContext(), strokeWidth), strokeColor);
        return border;
    }

    /**
     * 创建图标视图
     */
    private ImageView createIcon(String resource, int id, View.OnClickListener listener) {
        ImageView icon = new ImageView(getContext());
        icon.setImageDrawable(ResourceManager.getInstance(getContext()).getDrawable(resource));
        icon.setClickable(true);
        // This id is what iconClickListener switches on to route the tap.
        icon.setId(id);
        icon.setOnClickListener(listener);
        return icon;
    }

    /**
     * Drives the right button from CountdownTimer callbacks, and remembers the button's text from
     * construction so it can restore that text when the count ends.
     */
    private class CountdownListener implements CountdownTimer.Listener {
        private InputField owner;
        private CharSequence prefix;
        private CharSequence originalText;

        public CountdownListener(InputField field, CharSequence prefix) {
            this.owner = field;
            this.prefix = prefix;
            if (owner.rightButton != null) {
                // In startCountdown this runs before the button text changes, so the label from
                // before the countdown is what gets restored.
                originalText = owner.rightButton.getText();
            }
        }

        @Override
        public void onStart() {}

        @Override
        public void onTick(long remain) {
            if (owner.rightButton != null) {
                // The button stays disabled for the whole count, so its action cannot run again
                // until onFinish.
                owner.rightButton.setEnabled(false);
                // Integer division truncates: remain 29,400 ms with the prefix "Resend " shows
                // "Resend 29s".
                owner.rightButton.setText(prefix.toString() + remain / 1000 + "s");
            }
        }

        @Override
        public void onFinish() {
            if (owner.rightButton != null) {
                owner.rightButton.setText(originalText);
                owner.rightButton.setEnabled(true);
            }
        }
    }

    /**
     * 显示历史记录
     */
    private void showRecords() {
        if (editText != null) {
            // The popup is built once and reused; later list changes reach it through
            // setDropDownList.
            if (recordWindow == null) {
                recordWindow = getAccountRecordWindow();
            }
            // Shows the popup only when it is hidden, so an open popup is not anchored again; the
            // suffix icon changes to add_back_icon.png, and the window's dismiss listener changes
            // it back.
            if (!recordWindow.isShowing()) {
                recordWindow.showAsDropDown(this);
                suffixIcon.setImageDrawable(ResourceManager.getInstance(getContext()).getDrawable("add_back_icon.png"));
            }
        }
    }

    /**
     * 密码可见状态切换
     */
    private void togglePasswordVisibility() {
        if (editText != null) {
            String img = "close_eyes.png";
            // Flips only between the two exact password variants: visible goes to hidden with the
            // closed-eye image, and hidden goes to visible with the open-eye image; any other
            // input type is left alone and shows the closed-eye image.
            if (editText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                img = "close_eyes.png";
            } else if (editText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                img = "open_eyes.png";
            }
            suffixIcon.setImageDrawable(ResourceManager.getInstance(getContext()).getDrawable(img));
        }
    }

    /**
     * 历史记录内容视图
     */
    private ScrollView getAccountRecordContent() {
        // Rebuilds recordList from dropDownItems on each call and gives every row the shared
        // itemListener.
        recordList = new LinearLayout(getContext());
        recordList.setOrientation(LinearLayout.VERTICAL);
        recordList.setLayoutParams(new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        recordList.setBackground(roundedBackground(Color.WHITE, 0xFFDEDEDE, 1f, 10f));
        // Iterating dropDownItems requires that setDropDownList has already stored a list.
        for (Object item : dropDownItems) {
            AccountItem ai = new AccountItem(getContext());
            ai.setText(item.toString());
            ai.setListener(itemListener);
            recordList.addView(ai);
        }

        // A ScrollView wraps the rows so lists taller than the 150dp popup can scroll.
        ScrollView sv = new ScrollView(getContext());
        sv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        sv.addView(recordList);

        return sv;
    }

    /**
     * 创建下拉记录窗口
     */
    private PopupWindow getAccountRecordWindow() {
        // The width copies this field's current width so the popup lines up under it, and it is
        // zero if the field has not been laid out yet; the height is fixed at 150dp, and focusable
        // true lets the popup take touches and key events.
        PopupWindow window = new PopupWindow(getAccountRecordContent(), getWidth(),
            WindowHelper.dpToPx(getContext(), 150f), true);
            // Keeps the keyboard usable while the focusable popup is open, resizing the content
            // instead of covering it.
            window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Gives the popup a background, which PopupWindow uses when it dismisses on outside
            // touches and the back key.
            window.setBackgroundDrawable(new BitmapDrawable());
            // Restores the dropdown icon whenever the popup closes, whether through a selection or
            // otherwise.
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    suffixIcon.setImageDrawable(ResourceManager.getInstance(getContext()).getDrawable("down_icon.png"));
                }
            });
            return window;
    }

    /**
     * 设置输入框的类型
     * @param type 类型
     */
    private void applyInputType(int type) {
        // Sets the type, then attaches an InputWatcher for password types; each such call adds
        // another watcher and none are removed, while togglePasswordVisibility changes the type
        // without adding one.
        editText.setInputType(type);
        switch (type) {
        case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
        case InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD:
            editText.addTextChangedListener(new InputWatcher(editText));
            break;
        case InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
            editText.addTextChangedListener(new InputWatcher(editText));
            break;
        }
    }

    /**
     * 计算压缩像素
     */
    public int dpToPx(float dp) {
        // Rounds to the nearest pixel: 10dp at density 2.75 is 27.5, and adding 0.5 before
        // truncating gives 28 px.
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + .5f);
    }

    /**
     * 设置输入框密码可见切换图标
     */
    public InputField enablePasswordToggle() {
        // Needs a non-plain input type already set through setInputType, and creates the icon only
        // once; build() must run afterwards for the icon to appear.
        if (editText != null && editText.getInputType() != InputType.TYPE_CLASS_TEXT && suffixIcon == null) {
            suffixIcon = createIcon("close_eyes.png", PASSWORD_TOGGLE_ID, iconClickListener);
        }
        return this;
    }

    /**
     * 设置输入类型
     */
    public InputField setInputType(int type) {
        if (editText != null) {
            applyInputType(type);
        }
        return this;
    }

    /**
     * 设置前缀图标
     */
    public InputField setPrefixIcon(Drawable icon) {
        // Replaces any earlier prefix view; only build() adds it to the layout.
        prefixIcon = new ImageView(getContext());
        prefixIcon.setImageDrawable(icon);
        return this;
    }

    /**
     * 设置输入内容提示
     */
    public InputField setHint(CharSequence hint) {
        if (editText != null) {
            editText.setHint(hint);
        }
        return this;
    }

    /**
     * 设置含文本按钮
     * @param text 文本
     * @param l 点击事件
     */
    public InputField setRightButton(CharSequence text, OnClickListener l) {
        // Skipped when a suffix icon exists, because build() shows at most one of the two; the
        // padding of 10 is in raw pixels.
        if (editText != null && suffixIcon == null) {
            rightButton = new TextView(getContext());
            rightButton.setText(text);
            rightButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            rightButton.setPadding(10, 0, 10, 0);
            rightButton.setTextColor(Color.parseColor("#EFB31D"));
            rightButton.setGravity(Gravity.CENTER);
            rightButton.setClickable(true);
            rightButton.setOnClickListener(l);
        }
        return this;
    }

    /**
     * 构建输入框
     */
    public InputField build() {
        // 添加图标
        if (prefixIcon != null) {
            // The params object is stored in iconParams and reused across calls.
            if (iconParams == null) {
                iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            }
            // The prefix gets a 10dp leading gap and 6dp top and bottom insets, so the icon sits
            // inside the rounded border.
            iconParams.leftMargin = dpToPx(10f);
            iconParams.topMargin = WindowHelper.dpToPx(getContext(), 6f);
            iconParams.bottomMargin = WindowHelper.dpToPx(getContext(), 6f);
            // addView rejects a view that already has a parent, so build() is meant to run once
            // per configuration.
            addView(prefixIcon, iconParams);
        }

        // 添加编辑框
        if (editText != null) {
            // Weight 1 lets the EditText take all the width left over after the icons and the
            // button.
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textParams.weight = 1;
            textParams.leftMargin = WindowHelper.dpToPx(getContext(), 5f);
            textParams.gravity = Gravity.CENTER_VERTICAL;
            addView(editText, textParams);
        }

        // 添加后缀图标
        if (suffixIcon != null) {
            // The suffix icon takes priority; the button is added only when no suffix icon exists.
            LinearLayout.LayoutParams suffixParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            suffixParams.rightMargin = WindowHelper.dpToPx(getContext(), 10f);
            suffixParams.topMargin = WindowHelper.dpToPx(getContext(), 6f);
            suffixParams.bottomMargin = WindowHelper.dpToPx(getContext(), 6f);
            addView(suffixIcon, suffixParams);
        } else if (rightButton != null) {
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            buttonParams.rightMargin = WindowHelper.dpToPx(getContext(), 10f);
            buttonParams.topMargin = WindowHelper.dpToPx(getContext(), 5f);
            buttonParams.bottomMargin = WindowHelper.dpToPx(getContext(), 5f);
            addView(rightButton, buttonParams);
        }
        return this;
    }

    /**
     * 倒计时
     */
    public void startCountdown(CharSequence rawText) {
        // Does nothing without a right button; any running countdown is cancelled first, so only
        // one timer updates the label.
        if (rightButton != null) {
            if (countdown != null) {
                countdown.cancel();
            }
            // Runs 30 seconds in 1-second ticks; the listener is created before the label changes,
            // so it remembers the text from before the countdown.
            countdown = new CountdownTimer(30000L, 1000L, new CountdownListener(this, rawText));
            // Sets the first label right away, for example "Resend 30s", before the first tick
            // arrives.
            rightButton.setText(rawText + "30s");
            countdown.start();
        }
    }

    /**
     * 获取输入内容
     */
    public String getValue() {
        // Returns the current text as a String, or null only when there is no editor.
        String value = null;
        if (editText != null) {
            value = editText.getText().toString();
        }
        return value;
    }

    /**
     * 设置下拉列表
     */
    public void setDropDownList(Object[] list) {
        // The list is always stored; the rows are rebuilt now only if the popup content already
        // exists, and otherwise getAccountRecordContent builds them on first show.
        dropDownItems = list;
        if (recordList == null) {
            return;
        }
        recordList.removeAllViews();
        for (Object item : dropDownItems) {
            AccountItem ai = new AccountItem(getContext());
            ai.setText(item.toString());
            ai.setListener(itemListener);
            recordList.addView(ai);
        }
        // Makes the popup measure again after its rows change.
        recordList.requestLayout();
    }

    /**
     * 设置是否可编辑
     */
    public void setEditable(boolean focusable) {
        if (editText != null) {
            // Clearing both focus flags blocks typing, but code can still set the text with
            // setValue.
            editText.setFocusable(focusable);
            editText.setFocusableInTouchMode(focusable);
        }
    }

    /**
     * 设置右侧按钮背景
     */
    public void setRightButtonBackground(Drawable drawable) {
        if (rightButton != null) {
            rightButton.setBackground(drawable);
        }
    }

    /**
     * 设置右侧按钮文本
     */
    public void setRightButtonText(CharSequence text) {
        if (rightButton != null) {
            rightButton.setText(text);
        }
    }

    /**
     * 设置右侧按钮文字颜色
     */
    public void setRightButtonTextColor(int color) {
        if (rightButton != null) {
            rightButton.setTextColor(color);
        }
    }

    /**
     * 设置右侧按钮宽度
     */
    public void setRightButtonWidth(int width) {
        if (rightButton != null) {
            rightButton.setWidth(width);
        }
    }

    /**
     * 设置输入框文字颜色
     * @param color 文字颜色
     */
    public void setTextColor(int color) {
        if (editText != null) {
            editText.setTextColor(color);
        }
    }

    /**
     * 设置输入框文字大小
     * @param size 文字大小
     */
    public void setTextSize(int size) {
        if (editText != null) {
            // The size is treated as dp, matching the 14dp default.
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        }
    }

    /**
     * 设置输入内容
     */
    public void setValue(CharSequence value) {
        if (editText != null) {
            editText.setText(value);
        }
    }

    /**
     * Receives the text of a popup row when the user picks it or deletes it.
     */
    public interface InputCallback {
        void onItemSelected(String item);
        void onItemRemoved(String item);
    }

    /**
     * One popup row: a weighted label that reports selection and a fixed delete button on its
     * right; both report to the listener, which must be set before either is tapped.
     */
    private static class AccountItem extends LinearLayout {

        public interface ItemListener {
            void onDelete(AccountItem ai);
            void onSelect(AccountItem ai);
        }

        private ItemListener listener;
        private TextView label;

        public AccountItem(Context context) {
            super(context);
            setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The label is added first, so the delete button sits at the right end of the row.
            buildLabel();
            buildDeleteButton();
        }

        private void buildDeleteButton() {
            ImageView del = new ImageView(getContext());
            LayoutParams delParams = new LayoutParams(
                WindowHelper.dpToPx(getContext(), 35f), WindowHelper.dpToPx(getContext(), 35f));
            delParams.rightMargin = WindowHelper.dpToPx(getContext(), 15f);

            // The pressed state is added first because StateListDrawable uses the first state that
            // matches, and the empty state matches everything.
            StateListDrawable sl = new StateListDrawable();
            sl.addState(new int[]{android.R.attr.state_pressed},
                ResourceManager.getInstance(getContext()).getDrawable("account_delete_press.png"));
            sl.addState(new int[]{}, ResourceManager.getInstance(getContext()).getDrawable("account_delete_normal.png"));

            del.setImageDrawable(sl);
            del.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDelete(AccountItem.this);
                }
            });
            addView(del, delParams);
        }

        private void buildLabel() {
            // Zero width with weight 1 makes the label fill the space that the 35dp delete button
            // leaves.
            LayoutParams labelParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            labelParams.weight = 1;
            labelParams.leftMargin = WindowHelper.dpToPx(getContext(), 20f);
            label = new TextView(getContext());
            label.setGravity(Gravity.CENTER_VERTICAL);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            // Pressed text is semi-transparent black and normal text is opaque black.
            ColorStateList csl = new ColorStateList(new int[][] {
                new int[]{android.R.attr.state_pressed},
                new int[]{}
            }, new int[]{0x88000000, 0xFF000000});
            label.setTextColor(csl);
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelect(AccountItem.this);
                }
            });
            addView(label, labelParams);
        }

        public String getText() {
            // Returns null if the label was never built, and otherwise the label's text as a
            // String.
            return label == null ? null : label.getText().toString();
        }

        public void setListener(ItemListener listener) {
            this.listener = listener;
        }
        public void setText(CharSequence text) {
            if (label != null) {
                label.setText(text);
            }
        }
    }

}
