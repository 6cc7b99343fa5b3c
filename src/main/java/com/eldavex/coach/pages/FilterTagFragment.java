/*
 * Shows a searchable dialog of custom tags passed in as arguments, grouped into sections by the
 * upper-cased first character of each trimmed name. onCreate builds the section titles and the
 * character-to-tags map once. The adapter renders one row per section while the search box is
 * empty, or a single row of matches that onTextChanged recomputes on every keystroke. Clicking a
 * label resolves the tag from its section and position indices, hands it to the host activity
 * through DialogDismissListener, then dismisses. Tags whose isSelected flag is set are hidden in
 * both modes, and onDestroyView resets that flag on every tag.
 */
package com.eldavex.coach.pages;

import android.app.Activity;
import android.content.Context;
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

public class FilterTagFragment extends DialogFragment implements TextWatcher {

  /**
   * Argument key under which the caller must supply the parcelable tag list read in onCreate.
   */
  public static final String EXTRA_ALL_TAGS = "all_tags";
  /**
   * Static, so each onCreate reloads it and all instances share the last loaded typeface.
   */
  private static Typeface mSectionTitleTypeface;

  @Bind(R.id.search_tag) public EditText mSearchView;
  @Bind(R.id.listview) public ListView mListView;
  @Bind(R.id.custom_tag_selected) public AutoLabelUI mSelectedTagsView;
  @Bind(R.id.search_clear) public ImageButton mClearView;
  @Bind(R.id.cancel) public TextView mCancelView;
  @Bind(R.id.done) public TextView mDoneView;

  private List<CustomTag> mMatchingTags;
  private CustomTagAdapter mAdapter;
  /**
   * Section keys in first-seen order; list position i maps to the map entry for element i, which
   * both the adapter and the click handler rely on.
   */
  private List<Character> mCustomTagSectionTitles;
  private Map<Character, List<CustomTag>> mCustomTagListMap;
  private List<CustomTag> mAllCustomTags;

  /**
   * The host activity must implement this, since label clicks cast getActivity() to it without a
   * check.
   */
  public interface DialogDismissListener{
    public void handleDialogDismiss(CustomTag customTag);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mSectionTitleTypeface = TypefaceUtils.load(getActivity().getAssets(), "KODIN-Bold.otf");
    // Custom Tag related stuff
    mAllCustomTags = getArguments().getParcelableArrayList(EXTRA_ALL_TAGS);
    // Set the list entries Map
    mCustomTagSectionTitles = new ArrayList<>();
    // For tags "apple", " Ball" and "axe", trimming and upper-casing give 'A', 'B', 'A', so titles
    // become [A, B] and A maps to [apple, axe], keeping argument order within a section.
    mCustomTagListMap = new HashMap<>();
    if (mAllCustomTags != null) {
      for (CustomTag eachTag : mAllCustomTags) {
        char currentChar = Character.toUpperCase(eachTag.name.trim().charAt(0));

        if (!mCustomTagListMap.containsKey(currentChar)) {
          List<CustomTag> tagList = new ArrayList<>();
          tagList.add(eachTag);
          mCustomTagListMap.put(currentChar, tagList);
          mCustomTagSectionTitles.add(currentChar);
        } else {
          mCustomTagListMap.get(currentChar).add(eachTag);
        }
      }
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.f_custom_tags_create, container, false);
    ButterKnife.bind(this, view);
    // Feature requests must come before the dialog's content is set, which is why this sits here
    // rather than later.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    mAdapter = new CustomTagAdapter();
    mListView.setAdapter(mAdapter);
    mSearchView.addTextChangedListener(this);
    mClearView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Setting empty text triggers onTextChanged, which rebuilds the matches and returns the
        // list to its sectioned form.
        mSearchView.setText("");
        v.setVisibility(View.GONE);
      }
    });
    // Cancel, done and the selected-tags strip are bound but kept hidden in this dialog.
    mCancelView.setVisibility(View.GONE);
    mDoneView.setVisibility(View.GONE);
    mSelectedTagsView.setVisibility(View.GONE);
    return view;
  }

  @Override public void onDestroyView() {
    // Resets each tag's isSelected flag so the filters in getView and onTextChanged stop skipping
    // those tags.
    if (mAllCustomTags != null) {
      for(CustomTag ct : mAllCustomTags){
        ct.isSelected =false;
      }
    }
    super.onDestroyView();
  }

  @Override public void dismiss() {
    // Hides the keyboard opened for the search box before closing; label clicks reach this because
    // they call dismiss directly.
    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    inputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
    super.dismiss();
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    mClearView.setVisibility(TextUtils.isEmpty(s.toString().trim()) ? View.GONE : View.VISIBLE);
    // Case-insensitive substring match of trimmed query against trimmed name, e.g. query " ba"
    // matches "Ball" and "Baseball" but skips any tag with isSelected set; the list is rebuilt
    // whole and the adapter re-reads it on notify.
    mMatchingTags = new ArrayList<>();
    for (CustomTag eachTag : mAllCustomTags) {
      if (eachTag.name.trim().toLowerCase().contains(s.toString().trim().toLowerCase()) && !eachTag.isSelected) {
        mMatchingTags.add(eachTag);
      }
    }
    mAdapter.notifyDataSetChanged();
  }

  @Override public void afterTextChanged(Editable s) {
  }

  private class CustomTagAdapter extends BaseAdapter {

    /**
     * One row per section while the trimmed query is empty, otherwise a single row holding all
     * matches.
     */
    @Override public int getCount() {
      String searchString = mSearchView.getText().toString().trim();
      return TextUtils.isEmpty(searchString) ? mCustomTagListMap.size() : 1;
    }

    @Override public Object getItem(int i) {
      // Returns section i's tag list, or null when i is past the titles; getView ignores this
      // value in search mode.
      return mCustomTagSectionTitles != null && mCustomTagSectionTitles.size() > i ? mCustomTagListMap.get(mCustomTagSectionTitles.get(i)) : null;
    }

    @Override public long getItemId(int i) {
      return 0;
    }

    @Override public View getView(int i, View view, ViewGroup viewGroup) {
      ViewHolder holder = null;
      LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
      if (view == null) {
        holder = new ViewHolder();
        view = mInflater.inflate(R.layout.r_custom_tags, viewGroup, false);
        holder.sectionTitleView = ButterKnife.findById(view, R.id.custom_tag_title);
        holder.sectionTitleView.setTypeface(mSectionTitleTypeface);
        holder.tagsLayoutView = ButterKnife.findById(view, R.id.custom_tag_view);
        view.setTag(holder);
      } else {
        holder = (ViewHolder) view.getTag();
      }
      // A fresh label container is built on every bind because recycled rows may still hold labels
      // from another section.
      holder.tagsLayoutView.removeAllViews();
      AutoLabelUI autoLabelUI = new AutoLabelUI(getActivity());
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      autoLabelUI.setLayoutParams(params);
      holder.tagsLayoutView.addView(autoLabelUI);
      AutoLabelUISettings autoLabelUISettings = new AutoLabelUISettings.Builder()
          .withMaxLabels(100)
          .withShowCross(false)
          .withLabelsClickables(true)
          .withTextColor(android.R.color.white)
          .withTextSize(R.dimen.text_size_xsmall)
          .withBackgroundRes(R.drawable.custom_tag_label_selected_background)
          .build();
      autoLabelUI.setSettings(autoLabelUISettings);
      setListLabelListeners(autoLabelUI);
      String searchString = mSearchView.getText().toString().trim();
      List<CustomTag> labels = (List<CustomTag>) getItem(i);

      // Here i is the character index
      if (TextUtils.isEmpty(searchString) && labels != null) {
        // Labels carry (i, j) with j the index in the section's full list even when selected tags
        // are skipped, so the click handler can index the map directly.
        for (int j = 0; j < labels.size(); j++) {
          CustomTag eachTag = labels.get(j);
          if (!eachTag.isSelected) {
            autoLabelUI.addLabelWithBackground(eachTag.name, i, j, R.drawable.custom_tag_label_selected_background, false);
          }
        }
        holder.sectionTitleView.setText(Character.toString(mCustomTagSectionTitles.get(i)));
        // A section whose tags are all selected collapses entirely.
        holder.sectionTitleView.setVisibility(autoLabelUI.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        holder.tagsLayoutView.setVisibility(autoLabelUI.getChildCount() > 0 ? View.VISIBLE : View.GONE);
      } else {
        holder.sectionTitleView.setVisibility(View.VISIBLE);
        holder.tagsLayoutView.setVisibility(View.VISIBLE);
        boolean hasContents = mMatchingTags != null && mMatchingTags.size() > 0;
        if (hasContents) {
          for (int j = 0; j < mMatchingTags.size(); j++) {
            CustomTag eachTag = mMatchingTags.get(j);
            if (!eachTag.isSelected) {
              // Search labels use section 0 and j indexes mMatchingTags, matching how the click
              // handler reads them in search mode.
              autoLabelUI.addLabelWithBackground(eachTag.name, 0, j, R.drawable.custom_tag_label_selected_background, false);
            }
          }
        }
        // The title switches to the no-match text when no label was added.
        holder.sectionTitleView.setText(autoLabelUI.getChildCount() > 0 ? R.string.custom_tags_matching_tags : R.string.custom_tags_no_matching_tags);
      }
      return view;
    }

    private class ViewHolder {

      TextView sectionTitleView;
      FrameLayout tagsLayoutView;
    }
  }

  private void setListLabelListeners(AutoLabelUI autoLabelUI) {
    autoLabelUI.setOnLabelClickListener(new AutoLabelUI.OnLabelClickListener() {

      @Override public void onClickLabel(View v) {
        // We dont have a click-listener for individual labels
      }

      // i and j are the values passed to addLabelWithBackground in getView; the current query
      // decides which list they index.
      @Override public void onClickLabel(View v, int i, int j) {
        String searchString = mSearchView.getText().toString().trim();
        CustomTag cTag;
        if (!TextUtils.isEmpty(searchString) && mMatchingTags != null && mMatchingTags.size() > 0) {
          cTag = mMatchingTags.get(j);
          ((DialogDismissListener)getActivity()).handleDialogDismiss(cTag);
        } else {
          // i is the Listview item index (section / character) and j is the tag index within the section
          char eachTitle = mCustomTagSectionTitles.get(i);
          cTag = mCustomTagListMap.get(eachTitle).get(j);
          ((DialogDismissListener)getActivity()).handleDialogDismiss(cTag);
        }
        // Runs after the listener whichever branch chose the tag, closing the dialog.
        dismiss();
      }
    });
  }

}
