/*
 * Stand-in for the material-dialogs library (its pinned-sections variant), written for this project
 * from its callers: a Dialog built in code with a title, content, progress bar, text input, a list
 * (plain, single choice, multiple choice or pinned sections), a custom view and up to three buttons.
 */
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MaterialDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    protected final Builder mBuilder;
    private ListView mListView;
    private EditText mInput;
    private View mCustomView;
    private Button mPositive;
    private Button mNegative;
    private Button mNeutral;

    public static abstract class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }

        public void onNeutral(MaterialDialog dialog) {
        }
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public interface ListCallbackSingleChoice {
        /** Returns whether the choice stands. */
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public interface ListCallbackMultiChoice {
        /** Returns whether the choices stand. */
        boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text);
    }

    public interface PinnedListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int pinnedSection, int which, CharSequence text);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    public static class Builder {
        protected final Context context;
        protected CharSequence title;
        protected CharSequence content;
        protected CharSequence[] items;
        protected List<Pair<String, List<String>>> pinnedItems;
        protected CharSequence positiveText;
        protected CharSequence negativeText;
        protected CharSequence neutralText;
        protected ButtonCallback callback;
        protected ListCallback listCallback;
        protected ListCallbackSingleChoice singleChoiceCallback;
        protected ListCallbackMultiChoice multiChoiceCallback;
        protected PinnedListCallback pinnedCallback;
        protected int selectedIndex = -1;
        protected Integer[] selectedIndices;
        protected boolean alwaysCallSingleChoice;
        protected boolean alwaysCallMultiChoice;
        protected boolean autoDismiss = true;
        protected boolean cancelable = true;
        protected int customViewRes;
        protected View customView;
        protected boolean wrapInScrollView;
        protected boolean showProgress;
        protected boolean indeterminate;
        protected int progressMax;
        protected boolean horizontalProgress;
        protected boolean hasInput;
        protected CharSequence inputHint;
        protected CharSequence inputPrefill;
        protected boolean inputAllowEmpty;
        protected InputCallback inputCallback;
        protected int inputType = -1;
        protected int inputMaxLength = -1;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder items(int itemsRes) {
            return items(context.getResources().getTextArray(itemsRes));
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            this.listCallback = callback;
            return this;
        }

        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            this.singleChoiceCallback = callback;
            return this;
        }

        public Builder itemsCallbackMultiChoice(Integer[] selectedIndices, ListCallbackMultiChoice callback) {
            this.selectedIndices = selectedIndices;
            this.multiChoiceCallback = callback;
            return this;
        }

        /** The single-choice callback runs on every tap instead of on the positive button. */
        public Builder alwaysCallSingleChoiceCallback() {
            this.alwaysCallSingleChoice = true;
            return this;
        }

        /** The multi-choice callback runs on every change instead of on the positive button. */
        public Builder alwaysCallMultiChoiceCallback() {
            this.alwaysCallMultiChoice = true;
            return this;
        }

        /** Sections, each a header title and its rows; the header of the top section stays pinned. */
        public Builder pinnedItems(List<Pair<String, List<String>>> pinnedItems) {
            this.pinnedItems = pinnedItems;
            return this;
        }

        public Builder pinnedItemsCallback(PinnedListCallback callback) {
            this.pinnedCallback = callback;
            return this;
        }

        public Builder positiveText(int textRes) {
            return positiveText(context.getText(textRes));
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder negativeText(int textRes) {
            return negativeText(context.getText(textRes));
        }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder neutralText(int textRes) {
            return neutralText(context.getText(textRes));
        }

        public Builder neutralText(CharSequence text) {
            this.neutralText = text;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        /** When true (the default) a button or list tap closes the dialog after its callback. */
        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            this.customViewRes = layoutRes;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public Builder customView(View view, boolean wrapInScrollView) {
            this.customView = view;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public Builder progress(boolean indeterminate, int max) {
            this.showProgress = true;
            this.indeterminate = indeterminate;
            this.progressMax = max;
            return this;
        }

        /** True shows the indeterminate progress as a horizontal bar, false as a circle. */
        public Builder progressIndeterminateStyle(boolean horizontal) {
            this.horizontalProgress = horizontal;
            return this;
        }

        public Builder input(int hintRes, int prefillRes, boolean allowEmpty, InputCallback callback) {
            return input(hintRes == 0 ? null : context.getText(hintRes),
                    prefillRes == 0 ? null : context.getText(prefillRes), allowEmpty, callback);
        }

        public Builder input(CharSequence hint, CharSequence prefill, boolean allowEmpty, InputCallback callback) {
            this.hasInput = true;
            this.inputHint = hint;
            this.inputPrefill = prefill;
            this.inputAllowEmpty = allowEmpty;
            this.inputCallback = callback;
            return this;
        }

        public Builder inputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        public Builder inputMaxLength(int maxLength) {
            this.inputMaxLength = maxLength;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        mBuilder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.cancelable);

        Context context = builder.context;
        int margin = context.getResources().getDimensionPixelSize(R.dimen.md_dialog_frame_margin);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(0, margin, 0, margin / 3);

        if (builder.title != null) {
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setTextSize(20);
            title.setTextColor(Color.BLACK);
            title.setPadding(margin, 0, margin, margin / 2);
            root.addView(title);
        }
        if (builder.content != null) {
            TextView content = new TextView(context);
            content.setText(builder.content);
            content.setTextSize(16);
            content.setTextColor(Color.DKGRAY);
            content.setPadding(margin, 0, margin, margin / 2);
            root.addView(content);
        }
        if (builder.showProgress) {
            ProgressBar progress = new ProgressBar(context, null, builder.horizontalProgress || !builder.indeterminate
                    ? android.R.attr.progressBarStyleHorizontal : android.R.attr.progressBarStyle);
            progress.setIndeterminate(builder.indeterminate);
            progress.setMax(builder.progressMax);
            progress.setPadding(margin, 0, margin, margin / 2);
            root.addView(progress);
        }
        if (builder.hasInput) {
            mInput = new EditText(context);
            mInput.setHint(builder.inputHint);
            mInput.setText(builder.inputPrefill);
            mInput.setTextColor(Color.BLACK);
            if (builder.inputType != -1) {
                mInput.setInputType(builder.inputType);
            }
            if (builder.inputMaxLength > 0) {
                mInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(builder.inputMaxLength)});
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            root.addView(mInput, lp);
        }
        if (builder.pinnedItems != null) {
            mListView = new PinnedSectionListView(context);
            mListView.setAdapter(new PinnedSectionListAdapter(this, R.layout.md_listitem, R.id.md_title));
        } else if (builder.items != null) {
            mListView = new ListView(context);
            int row = R.layout.md_listitem;
            if (builder.singleChoiceCallback != null) {
                row = R.layout.md_listitem_singlechoice;
                mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            } else if (builder.multiChoiceCallback != null) {
                row = R.layout.md_listitem_multichoice;
                mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            }
            mListView.setAdapter(new ArrayAdapter<>(context, row, R.id.md_title, builder.items));
            if (builder.singleChoiceCallback != null && builder.selectedIndex >= 0) {
                mListView.setItemChecked(builder.selectedIndex, true);
            }
            if (builder.multiChoiceCallback != null && builder.selectedIndices != null) {
                for (Integer index : builder.selectedIndices) {
                    mListView.setItemChecked(index, true);
                }
            }
        }
        if (mListView != null) {
            mListView.setOnItemClickListener(this);
            root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        if (builder.customViewRes != 0 || builder.customView != null) {
            mCustomView = builder.customView != null ? builder.customView
                    : LayoutInflater.from(context).inflate(builder.customViewRes, root, false);
            View body = mCustomView;
            if (builder.wrapInScrollView) {
                ScrollView scroll = new ScrollView(context);
                scroll.addView(mCustomView);
                body = scroll;
            }
            root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER_VERTICAL);
        buttons.setPadding(margin / 3, 0, margin / 3, 0);
        mNeutral = addButton(buttons, builder.neutralText);
        View spacer = new View(context);
        buttons.addView(spacer, new LinearLayout.LayoutParams(0, 0, 1f));
        mNegative = addButton(buttons, builder.negativeText);
        mPositive = addButton(buttons, builder.positiveText);
        root.addView(buttons);

        if (mInput != null && !builder.inputAllowEmpty) {
            mPositive.setEnabled(mInput.length() > 0);
            mInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    mPositive.setEnabled(s.length() > 0);
                }
            });
        }
        setContentView(root);
    }

    private Button addButton(LinearLayout bar, CharSequence text) {
        Button button = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        // Enabled buttons in a teal accent, disabled ones in grey.
        button.setTextColor(new ColorStateList(new int[][] {{-android.R.attr.state_enabled}, {}},
                new int[] {Color.LTGRAY, Color.rgb(0, 137, 123)}));
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        button.setOnClickListener(this);
        bar.addView(button);
        return button;
    }

    @Override
    public void onClick(View v) {
        ButtonCallback callback = mBuilder.callback;
        if (v == mPositive) {
            if (mBuilder.singleChoiceCallback != null && !mBuilder.alwaysCallSingleChoice) {
                sendSingleChoice(null);
            }
            if (mBuilder.multiChoiceCallback != null && !mBuilder.alwaysCallMultiChoice) {
                sendMultiChoice();
            }
            if (mBuilder.inputCallback != null) {
                mBuilder.inputCallback.onInput(this, mInput.getText());
            }
            if (callback != null) {
                callback.onPositive(this);
            }
        } else if (v == mNegative) {
            if (callback != null) {
                callback.onNegative(this);
            }
        } else if (callback != null) {
            callback.onNeutral(this);
        }
        if (mBuilder.autoDismiss) {
            dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mBuilder.pinnedItems != null) {
            PinnedSectionListItem item = (PinnedSectionListItem) parent.getItemAtPosition(position);
            // Section headers are not choices.
            if (item.type == 1) {
                return;
            }
            if (mBuilder.pinnedCallback != null) {
                mBuilder.pinnedCallback.onSelection(this, view, item.sectionPosition, item.itemPosition, item.text);
            }
        } else if (mBuilder.singleChoiceCallback != null) {
            // Without a positive button and with auto-dismiss on, the library sends the single
            // choice and closes the dialog when a row is tapped. This stub never does: without
            // `alwaysCallSingleChoiceCallback`, a tap only checks the row.
            if (mBuilder.alwaysCallSingleChoice && !sendSingleChoice(view)) {
                mListView.setItemChecked(position, false);
            }
            return;
        } else if (mBuilder.multiChoiceCallback != null) {
            if (mBuilder.alwaysCallMultiChoice && !sendMultiChoice()) {
                mListView.setItemChecked(position, !mListView.isItemChecked(position));
            }
            return;
        } else if (mBuilder.listCallback != null) {
            mBuilder.listCallback.onSelection(this, view, position, mBuilder.items[position]);
        }
        if (mBuilder.autoDismiss) {
            dismiss();
        }
    }

    private boolean sendSingleChoice(View itemView) {
        int which = mListView.getCheckedItemPosition();
        // With no row checked, this stub returns true without calling the callback. The library
        // calls it anyway, with an index of -1 and null text.
        if (which == ListView.INVALID_POSITION) {
            return true;
        }
        return mBuilder.singleChoiceCallback.onSelection(this, itemView, which, mBuilder.items[which]);
    }

    private boolean sendMultiChoice() {
        Integer[] which = getSelectedIndices();
        CharSequence[] text = new CharSequence[which.length];
        for (int i = 0; i < which.length; i++) {
            text[i] = mBuilder.items[which[i]];
        }
        return mBuilder.multiChoiceCallback.onSelection(this, which, text);
    }

    /** The checked rows of a multiple-choice list, in list order. */
    public Integer[] getSelectedIndices() {
        List<Integer> selected = new ArrayList<>();
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        for (int i = 0; checked != null && i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                selected.add(checked.keyAt(i));
            }
        }
        return selected.toArray(new Integer[selected.size()]);
    }

    /** Unchecks every row; the multi-choice callback hears of it when it hears of every change. */
    public void clearSelectedIndices() {
        mListView.clearChoices();
        mListView.requestLayout();
        if (mBuilder.multiChoiceCallback != null && mBuilder.alwaysCallMultiChoice) {
            sendMultiChoice();
        }
    }

    public View getCustomView() {
        return mCustomView;
    }
}
