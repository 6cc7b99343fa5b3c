/*
 * A dialog for choosing tags: the user picks them from a list grouped by first letter, filters it
 * by typing, or creates a tag from the typed text, and the choice goes back to the target
 * fragment. onCreate copies the argument lists, marks preselected tags as selected and builds the
 * letter-to-tags map that the adapter pages through. Each text change rebuilds mMatchingTags and
 * refreshes the adapter, which switches between one row per letter and a search layout of one or
 * two rows. The isSelected flag on the shared CustomTag objects is the state that every part reads
 * to hide chosen tags, and onDestroyView resets it.
 */
package com.eldavex.coach.pages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dpizarro.autolabel.library.AutoLabelUI;
import com.dpizarro.autolabel.library.AutoLabelUISettings;
import com.eldavex.coach.R;
import com.eldavex.network.models.CustomTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class CustomTagFragment extends DialogFragment implements TextWatcher, View.OnClickListener {

    public static final String EXTRA_PRESELECTED_TAGS = "preselected_tags";
    public static final String EXTRA_ALL_TAGS = "all_tags";

    @Bind(R.id.search_tag)
    public EditText mSearchView;
    @Bind(R.id.listview)
    public ListView mListView;
    @Bind(R.id.custom_tag_selected)
    public AutoLabelUI mSelectedTagsView;

    @Bind(R.id.search_clear)
    public ImageButton mClearView;
    @Bind(R.id.cancel)
    public Button mCancelView;
    @Bind(R.id.done)
    public Button mDoneView;

    private List<CustomTag> mPreselectedCustomTags;
    private List<CustomTag> mAllCustomTags;
    private List<CustomTag> mMatchingTags;
    /**
     * Section letters in the order they were first met while scanning mAllCustomTags, not sorted.
     * A row position indexes this list, and the letter it holds is the key into mCustomTagListMap.
     */
    private List<Character> mCustomTagSectionTitles;
    private Map<Character, List<CustomTag>> mCustomTagListMap;
    /**
     * Existing tags the user has chosen, returned on Done. mNewCustomTags holds only typed names
     * for tags that are to be created.
     */
    private ArrayList<CustomTag> mSelectedCustomTags;
    private ArrayList<String> mNewCustomTags;
    private CustomTagAdapter mAdapter;
    /**
     * True whenever the preselected argument was present, even as an empty list. Done then stays
     * enabled after every label is removed.
     */
    private boolean mAllowEmptyTags;

    /**
     * Static, so each onCreate reloads it and the value is shared by every instance.
     */
    private static Typeface mSectionTitleTypeface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSectionTitleTypeface = TypefaceUtils.load(getActivity().getAssets(), "KODIN-Bold.otf");
        mPreselectedCustomTags = getArguments().getParcelableArrayList(EXTRA_PRESELECTED_TAGS);
        mAllCustomTags = getArguments().getParcelableArrayList(EXTRA_ALL_TAGS);
        mCustomTagSectionTitles = new ArrayList<>();
        mSelectedCustomTags = new ArrayList<>();
        mNewCustomTags = new ArrayList<>();
        mCustomTagListMap = new HashMap<>();

        // This is keyed on presence alone, so an empty preselected list still allows Done with no
        // tags.
        mAllowEmptyTags = mPreselectedCustomTags != null;

        if (mPreselectedCustomTags != null) {
            for (CustomTag customTag : mPreselectedCustomTags) {
                mSelectedCustomTags.add(customTag);
                customTag.isSelected = true;
            }
        }

        for (CustomTag customTag : mAllCustomTags) {
            // Tags are grouped by the upper-cased first character of the trimmed name, so " apple"
            // and "Apple" both fall under 'A'. Every name must therefore have at least one
            // non-blank character.
            char currentChar = Character.toUpperCase(customTag.name.trim().charAt(0));
            if (!mCustomTagListMap.containsKey(currentChar)) {
                List<CustomTag> newList = new ArrayList<>();
                newList.add(customTag);
                mCustomTagListMap.put(currentChar, newList);
                mCustomTagSectionTitles.add(currentChar);
            } else {
                List<CustomTag> existkingList = mCustomTagListMap.get(currentChar);
                existkingList.add(customTag);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_custom_tags_create, container, false);
        ButterKnife.bind(this, rootView);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mAdapter = new CustomTagAdapter();
        mListView.setAdapter(mAdapter);
        mSearchView.addTextChangedListener(this);

        mClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchView.setText("");
                v.setVisibility(View.GONE);
            }
        });

        if (mPreselectedCustomTags != null && mPreselectedCustomTags.size() > 0) {
            for (CustomTag customTag : mPreselectedCustomTags) {
                mSelectedTagsView.addLabelWithBackground(customTag.name, R.drawable.custom_tag_label_selected_background, true);
            }
            // Nulling the list means a recreated view does not add the preselected labels to the
            // strip a second time.
            mPreselectedCustomTags = null;
        }

        setSelectedLabelsViewListeners();

        mCancelView.setTypeface(mSectionTitleTypeface);
        mCancelView.setOnClickListener(this);
        mDoneView.setTypeface(mSectionTitleTypeface);
        mDoneView.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The flags live on the tag objects passed in through the arguments. Clearing them keeps a
        // later dialog built from the same objects from hiding tags as already chosen.
        for (CustomTag customTag : mAllCustomTags) {
            customTag.isSelected = false;
        }

        super.onDestroyView();
    }

    @Override
    public void dismiss() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the search field's window token before the dialog goes
        // away.
        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);

        super.dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear button shows only while the trimmed text is non-blank.
        mClearView.setVisibility(TextUtils.isEmpty(s.toString().trim()) ? View.GONE : View.VISIBLE);

        // Get Matching tags
        mMatchingTags = new ArrayList<>();
        for (CustomTag customTag : mAllCustomTags) {
            // Matching is a case-insensitive substring test on trimmed text that skips chosen
            // tags. For example, "ru" matches "Running". An empty query matches every unselected
            // tag.
            if (customTag.name.trim().toLowerCase().contains(s.toString().trim().toLowerCase()) && !customTag.isSelected) {
                mMatchingTags.add(customTag);
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancel) {
            dismiss();
        } else if (id == R.id.done) {
            // The result goes straight to the target fragment's onActivityResult with
            // FilmFragment.REQUEST_CODE and result code 1. The lists passed are the live fields,
            // not copies made here.
            dismiss();
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("selected_tags", mSelectedCustomTags);
            intent.putStringArrayListExtra("new_custom_tags", mNewCustomTags);
            intent.putExtra("allow_empty_tags", mAllowEmptyTags);
            getTargetFragment().onActivityResult(FilmFragment.REQUEST_CODE, 1, intent);
        }
    }

    private void setSelectedLabelsViewListeners() {
        mSelectedTagsView.setOnRemoveLabelListener(new AutoLabelUI.OnRemoveLabelListener() {
            @Override
            public void onRemoveLabel(View view, int index) {

            }

            @Override
            public void onRemoveLabel(View view, int rowPos, int colPos) {

            }

            @Override
            public void onRemoveLabel(View view, String label) {
                // Remove from New Custom Tags if this was one...
                if (!mNewCustomTags.remove(label)) {
                    // This is reached only when the label was not a newly typed name. The loop
                    // breaks right after the removal, because advancing a for-each over a list it
                    // has just changed would throw ConcurrentModificationException. Clearing
                    // isSelected makes the tag show again in the list rows.
                    for (CustomTag customTag : mSelectedCustomTags) {
                        if (TextUtils.equals(label.trim().toLowerCase(), customTag.name.trim().toLowerCase())) {
                            customTag.isSelected = false;
                            mSelectedCustomTags.remove(customTag);
                            break;
                        }
                    }
                }

                mAdapter.notifyDataSetChanged();

                // Without empty tags allowed, Done stays enabled only while the strip still holds
                // at least one label.
                if (mAllowEmptyTags) {
                    mDoneView.setEnabled(true);
                } else {
                    mDoneView.setEnabled(mSelectedTagsView.getChildCount() > 0);
                }
            }
        });

        mSelectedTagsView.setOnLabelClickListener(new AutoLabelUI.OnLabelClickListener() {
            @Override
            public void onClickLabel(View v) {
                // Tapping a chosen label in the strip acts like tapping its cross, which removes
                // it through the listener above.
                mSelectedTagsView.onClickCross(v);
            }

            @Override
            public void onClickLabel(View v, int rowPos, int colPos) {
                mSelectedTagsView.onClickCross(v);
            }
        });
    }

    private void setListLabelListeners(final AutoLabelUI label) {
        label.setOnRemoveLabelListener(new AutoLabelUI.OnRemoveLabelListener() {
            @Override
            public void onRemoveLabel(View view, int index) {
                // The create path takes the trimmed search text as the new tag name. Clearing the
                // search then fires onTextChanged, which returns the list to its letter sections.
                String textString = mSearchView.getText().toString().trim();
                mNewCustomTags.add(textString);
                mSelectedTagsView.addLabelWithBackground(textString, -1, R.drawable.custom_tag_label_selected_background, true);
                mSearchView.setText("");
                mAdapter.notifyDataSetChanged();
                mDoneView.setEnabled(true);
            }

            @Override
            public void onRemoveLabel(View view, String label) {

            }

            @Override
            public void onRemoveLabel(View view, int rowPos, int colPos) {
                String textString = mSearchView.getText().toString().trim();

                // With no query or no matches, rowPos is a section index and colPos an index into
                // that section's list. For example, if 'B' is the second letter seen and holds
                // [Bike, Boxing], then rowPos 1 and colPos 1 gives Boxing. Otherwise rowPos is
                // ignored and colPos indexes mMatchingTags.
                if (TextUtils.isEmpty(textString) || mMatchingTags == null || mMatchingTags.size() <= 0) {
                    // Pick the tag from its alphabetical section
                    char key = mCustomTagSectionTitles.get(rowPos);
                    CustomTag selectedTag = mCustomTagListMap.get(key).get(colPos);
                    selectedTag.isSelected = true;
                    mSelectedCustomTags.add(selectedTag);
                    mSelectedTagsView.addLabelWithBackground(selectedTag.name, R.drawable.custom_tag_label_selected_background, true);
                } else {
                    CustomTag selectedTag = mMatchingTags.get(colPos);
                    selectedTag.isSelected = true;
                    mSelectedCustomTags.add(selectedTag);
                    mSelectedTagsView.addLabelWithBackground(selectedTag.name, R.drawable.custom_tag_label_selected_background, true);
                }

                mAdapter.notifyDataSetChanged();
                mDoneView.setEnabled(true);
            }
        });

        label.setOnLabelClickListener(new AutoLabelUI.OnLabelClickListener() {
            @Override
            public void onClickLabel(View v) {
                label.onClickCross(v);
            }

            @Override
            public void onClickLabel(View v, int rowPos, int colPos) {
                label.onClickCross(v);
            }
        });
    }

    private static class ViewHolder {
        TextView sectionTitleView;
        FrameLayout tagsLayoutView;
    }

    private class CustomTagAdapter extends BaseAdapter {

        /**
         * Set by getCount and read by getView. It marks whether row 0 is the "create new tag" row.
         */
        private boolean hasCreate;

        @Override
        public int getCount() {
            // With a query there are two cases. If the query equals an existing name ignoring
            // case, there is 1 row of matches; if not, there are 2 rows, a create row and a match
            // row. For example, typing "run" when a tag "Run" exists gives 1 row. With an empty
            // query there is one row per section.
            String textString = mSearchView.getText().toString().trim();
            if (!TextUtils.isEmpty(textString)) {
                for (CustomTag tag : mAllCustomTags) {
                    if (TextUtils.equals(tag.name.trim().toLowerCase(), textString.trim().toLowerCase())) {
                        hasCreate = false;
                        return 1;
                    }
                }

                hasCreate = true;
                return 2;
            }

            return mCustomTagListMap.size();
        }

        @Override
        public Object getItem(int pos) {
            // This returns the section list for pos, or null past the end. getView uses it only
            // when the search text is empty.
            return mCustomTagSectionTitles != null && mCustomTagSectionTitles.size() > pos ? mCustomTagListMap.get(mCustomTagSectionTitles.get(pos)) : null;
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            final View viewToUse;
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (view == null) {
                holder = new ViewHolder();
                viewToUse = inflater.inflate(R.layout.r_custom_tags, viewGroup, false);
                holder.sectionTitleView = ButterKnife.findById(viewToUse, R.id.custom_tag_title);
                holder.sectionTitleView.setTypeface(mSectionTitleTypeface);
                holder.tagsLayoutView = ButterKnife.findById(viewToUse, R.id.custom_tag_view);
                viewToUse.setTag(holder);
            } else {
                viewToUse = view;
                holder = (ViewHolder) viewToUse.getTag();
            }

            // Each bind replaces the row's content with a fresh AutoLabelUI, so labels and
            // listeners from a recycled row never carry over.
            holder.tagsLayoutView.removeAllViews();
            AutoLabelUI selectedTagsView = new AutoLabelUI(getActivity());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            selectedTagsView.setLayoutParams(lp);
            holder.tagsLayoutView.addView(selectedTagsView);
            // Labels carry no visible cross and are clickable. Clicking one goes through
            // onClickCross to the remove listeners set below.
            AutoLabelUISettings autoLabelUISetting = new AutoLabelUISettings.Builder()
                    .withMaxLabels(100)
                    .withShowCross(false)
                    .withLabelsClickables(true)
                    .withTextColor(android.R.color.white)
                    .withTextSize(R.dimen.text_size_xsmall)
                    .withBackgroundRes(R.drawable.custom_tag_label_selected_background)
                    .build();
            selectedTagsView.setSettings(autoLabelUISetting);

            setListLabelListeners(selectedTagsView);

            String textString = mSearchView.getText().toString().trim();

            final List<CustomTag> tagItems = (List<CustomTag>) getItem(pos);

            // Any typed text selects the search layout, whatever pos and getItem return.
            if (!TextUtils.isEmpty(textString) || tagItems == null) {
                holder.sectionTitleView.setVisibility(View.VISIBLE);
                holder.tagsLayoutView.setVisibility(View.VISIBLE);

                if (hasCreate) {
                    // Row 0 shows the typed text as a create label, and row 1 shows the matching
                    // tags.
                    switch (pos) {
                        case 0:
                            holder.sectionTitleView.setText(R.string.custom_tags_create_new_tag);
                            selectedTagsView.addLabelWithBackground(textString, -1, R.drawable.custom_tag_label_selected_background, false);
                            break;
                        case 1:
                            boolean hasResult = mMatchingTags != null && mMatchingTags.size() > 0;
                            if (hasResult) {
                                for (int i = 0; i < mMatchingTags.size(); i++) {
                                    CustomTag customTag = mMatchingTags.get(i);
                                    if (customTag.isSelected) {
                                        continue;
                                    }
                                    // Passing the list index i even for skipped tags keeps colPos
                                    // equal to the tag's position in mMatchingTags.
                                    selectedTagsView.addLabelWithBackground(customTag.name, pos, i, R.drawable.custom_tag_label_unselected_background, false);
                                }
                            }

                            // The title reflects the labels actually added. If every match is
                            // already chosen, the row says there are no matches.
                            holder.sectionTitleView.setText(selectedTagsView.getChildCount() > 0 ? R.string.custom_tags_matching_tags : R.string.custom_tags_no_matching_tags);
                            break;
                    }
                } else {
                    boolean hasResult = mMatchingTags != null && mMatchingTags.size() > 0;
                    if (hasResult) {
                        for (int i = 0; i < mMatchingTags.size(); i++) {
                            CustomTag customTag = mMatchingTags.get(i);
                            if (customTag.isSelected) {
                                continue;
                            }
                            // The row value 1 is not used by the selection listener in search
                            // mode, which reads only colPos.
                            selectedTagsView.addLabelWithBackground(customTag.name, 1, i, R.drawable.custom_tag_label_unselected_background, false);
                        }
                    }

                    holder.sectionTitleView.setText(selectedTagsView.getChildCount() > 0 ? R.string.custom_tags_matching_tags : R.string.custom_tags_no_matching_tags);
                }
            } else {
                for (int i = 0; i < tagItems.size(); i++) {
                    CustomTag customTag = tagItems.get(i);
                    if (customTag.isSelected) {
                        continue;
                    }
                    // Here i is the index in the section's full list, chosen tags included, so the
                    // listener's colPos lookup finds the right tag.
                    selectedTagsView.addLabelWithBackground(customTag.name, pos, i, R.drawable.custom_tag_label_unselected_background, false);
                }

                holder.sectionTitleView.setText(Character.toString(mCustomTagSectionTitles.get(pos)));
                // A section whose tags are all chosen hides both its letter and its label area.
                holder.sectionTitleView.setVisibility(selectedTagsView.getChildCount() > 0 ? View.VISIBLE : View.GONE);
                holder.tagsLayoutView.setVisibility(selectedTagsView.getChildCount() > 0 ? View.VISIBLE : View.GONE);
            }

            return viewToUse;
        }
    }

    public interface DialogDismissListener {
        void handleDialogDismiss();
    }
}
