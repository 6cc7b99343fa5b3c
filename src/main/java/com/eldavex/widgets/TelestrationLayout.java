/*
 * Layers free-floating EditText notes over a drawing canvas child and keeps one undo order across
 * both kinds of item. Touches on the layout pick a canvas glyph, focus an existing text box, end
 * the current text selection, or create a new text box at the touch point; the canvas reports
 * drawn, deleted and selected glyphs back through its listener interface. The shared state is the
 * undo stack, whose indices stay stable because removed entries become NONE, together with the
 * selected-text reference. Text positions are stored as fractions of the video size, so
 * loadGlyphs, save and onConfigurationChanged can map them to pixels. The canvas child must be
 * added before methods that use it without a null check, such as setEditable or onTouch.
 */
package com.eldavex.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.eldavex.R;
import com.eldavex.network.models.Glyph;
import com.eldavex.network.models.Vertex;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIUtils;
import com.eldavex.widgets.TelestrationView.DrawingMode;
import com.eldavex.widgets.TelestrationView.FloatPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class TelestrationLayout extends RelativeLayout implements View.OnTouchListener, TelestrationView.OnTelestrationLayoutListener {

	/**
	 * Semi-transparent backgrounds: the focused text box gets the red one and every unfocused text
	 * box gets the dark one.
	 */
	private final static int TEXT_SELECTED_BACKGROUND = Color.parseColor("#77FF0000");
	private final static int TEXT_UNSELECTED_BACKGROUND = Color.parseColor("#77000000");

	/**
	 * Telestration types
	 */
	private enum GlyphViewType {
		/**
		 * NONE marks a slot whose item was deleted, so the stack indices already stored for later
		 * items stay valid.
		 */
		LINE, TEXT, NONE
	}

	/**
	 * Drawing canvas view
	 */
	private TelestrationView mTelestrationView;

	/**
	 * Newly created EditText
	 */
	private EditText mNewText;

	/**
	 * Last selected text EditText
	 */
	private EditText mSelectedText;

	/**
	 * Video view height
	 */
	private int mViewHeight;

	/**
	 * Video view width
	 */
	private int mViewWidth;

	/**
	 * Color of the telestration items
	 */
	private int mTextColor;

	/**
	 * Flag to disable touch on TelestrationView when text is in edit mode
	 */
	private boolean mIsTextMode;

	/**
	 * Stack to maintain added telestration views
	 */
	private Stack<GlyphViewType> mUndoManagerStack;

	/**
	 * Listener to communicate the parent in case of different actions performed
	 * on views
	 */
	private OnTelestratedItemSelectedListener mOnTelestratedItemSelectedListener;

	/**
	 * Interface for listener
	 */
	public interface OnTelestratedItemSelectedListener {
		/**
		 * isUpdated tells whether content differs from what was loaded or last saved; the other
		 * two flags tell whether Clear and Undo have anything to act on.
		 */
		void onTelestrationUpdated(boolean isUpdated, boolean isClearable, boolean isUndoable);

		void onModeChanged(DrawingMode type);

		void onTelestrationDrawing(boolean isDrawing);

		void onTelestrationViewTouched(boolean isTelestratedItemSelected);

		void onShadowSelected(boolean isShadowSelected);
	}

	/**
	 * Kept only to be passed to the canvas in setRawVideo.
	 */
	private boolean mIsRawVideo;

	/**
	 * Number of text boxes present after the last load or save; isTelestrationUpdated compares it
	 * with the current text count, and clearAll(true) sets it back to zero.
	 */
	private int mLoadedTextsCount;

	public TelestrationLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TelestrationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TelestrationLayout(Context context) {
		super(context);
		init();
	}

	public void init() {
		mTextColor = KOIResourceUtils.getColor(R.color.tel_fab_color_yellow);
		setOnTouchListener(this);
		mUndoManagerStack = new Stack<GlyphViewType>();
		// Every added child, text boxes included, triggers a fresh lookup of the canvas by id and
		// registers this layout as its callback, so the canvas is found whenever it is inflated.
		setOnHierarchyChangeListener(new OnHierarchyChangeListener() {

			@Override
			public void onChildViewRemoved(View parent, View child) {

			}

			@Override
			public void onChildViewAdded(View parent, View child) {
				mTelestrationView = (TelestrationView) findViewById(R.id.tel_canvas);
				if (mTelestrationView != null) {
					mTelestrationView.setEditTextListener(TelestrationLayout.this);
				}
			}
		});
	}

	public void setRawVideo(boolean isRawVideo) {
		mIsRawVideo = isRawVideo;
		mTelestrationView.setRawVideo(mIsRawVideo);
	}

	/**
	 * View mode change initiator.
	 * 
	 * @param mode Telestration mode to be applied
	 */
	private void setMode(DrawingMode mode) {
		// Text mode makes onInterceptTouchEvent take touches from the children; any other mode
		// gives focus back to the canvas, so focus can leave the text boxes.
		mIsTextMode = mode == DrawingMode.KOIGlyphTypeText;
		if (mTelestrationView != null) {
			mTelestrationView.setMode(mode);
			if (!mIsTextMode) {
				mTelestrationView.requestFocus();
			}
		}
	}

	/**
	 * Locking also turns off focusability of every EditText child, so a locked text box can't be
	 * focused or typed into.
	 */
	public void setEditable(boolean isEditable) {
		mTelestrationView.setEditable(isEditable);
		int count = getChildCount();

		for(int i = 0; i < count; i++) {
			View view = getChildAt(i);
			if (view instanceof EditText) {
				view.setFocusableInTouchMode(isEditable);
				view.setFocusable(isEditable);
			}
		}
	}

	public void setOnModeChangeListener(OnTelestratedItemSelectedListener listener) {
		mOnTelestratedItemSelectedListener = listener;
	}

	public void selectArrow(boolean isDashed) {
		setMode(isDashed ? DrawingMode.KOIGlyphTypeDashedArrow : DrawingMode.KOIGlyphTypeArrow);
	}

	public void selectTbar(boolean isDashed) {
		setMode(isDashed ? DrawingMode.KOIGlyphTypeDashedT : DrawingMode.KOIGlyphTypeT);
	}

	public void selectFreehand() {
		setMode(DrawingMode.KOIGlyphTypeFreeHand);
	}

	public void selectEllipse() {
		setMode(DrawingMode.KOIGlyphTypeEllipse);
	}

	public void selectSpot() {
		setMode(DrawingMode.KOIGlyphTypeSpot);
	}

	public void selectCone() {
		setMode(DrawingMode.KOIGlyphTypeCone);
	}

	public void selectText() {
		setMode(DrawingMode.KOIGlyphTypeText);
	}

	/**
	 * Cancel also resets the loaded counts, so afterwards the state reads as not updated.
	 */
	public void selectCancel() {
		clearAll(true);
	}

	public void selectClear() {
		// Only the selected text or glyph is removed when there is one; otherwise everything is
		// wiped but the loaded counts are kept, so the wipe is reported as a change.
		if (!clearSelected()) {
			clearAll(false);
		}

		mOnTelestratedItemSelectedListener.onTelestrationUpdated(isTelestrationUpdated(), isClearable(), isUndoable());
	}

	/**
	 * The color becomes the default for new items and is applied to the selected text box if there
	 * is one, else to the canvas selection. isColorUpdated is true only when something actually
	 * changed color.
	 */
	public void selectColor(int color) {
		boolean isColorUpdated = false;
		mTextColor = color;
		if (mTelestrationView != null) {
			mTelestrationView.setColor(color);
		}

		if (mSelectedText != null) {
			int selectedTextColor = mSelectedText.getCurrentTextColor();
			if (selectedTextColor != color) {
				mSelectedText.setTextColor(color);
				isColorUpdated = true;
			}
		}
		else if (mTelestrationView != null) {
			isColorUpdated = mTelestrationView.updateColor(color);
		}
		mOnTelestratedItemSelectedListener.onTelestrationUpdated(isColorUpdated, isClearable(), isUndoable());
	}

	/**
	 * Walks down from the top of the stack, discarding NONE slots left by deletions, until it
	 * reaches a live entry. A TEXT entry removes the last child, taking the newest text box to be
	 * the last one added; a LINE entry is undone by the canvas. Example: [LINE, TEXT, NONE] drops
	 * NONE, then removes the last text box and pops TEXT, leaving [LINE].
	 */
	public void selectUndo() {
		if (!mUndoManagerStack.isEmpty()) {
			do {
				if (mUndoManagerStack.peek() != GlyphViewType.NONE) {
					if (mUndoManagerStack.peek() == GlyphViewType.TEXT) {
						int children = getChildCount();
						// With no text box left the TEXT entry stays on the stack, but the
						// listener is still updated and the loop ends.
						if (children > 1) {
							View toRemove = getChildAt(children - 1);
							removeView(toRemove);
							mUndoManagerStack.pop();
						}
					} else {
						if (mTelestrationView != null) {
							mTelestrationView.undo();
							mUndoManagerStack.pop();
						}
					}
					mOnTelestratedItemSelectedListener.onTelestrationUpdated(isTelestrationUpdated(), isClearable(), isUndoable());
					return;
				}
				mUndoManagerStack.pop();
			} while (!mUndoManagerStack.isEmpty());
		}
	}

	public boolean isGyphSelected() {
		return mTelestrationView != null ? mTelestrationView.isGyphSelected() : false;
	}

	/**
	 * Returns true if something was removed; a selected text box takes precedence over a canvas
	 * glyph. Its undo slot becomes NONE instead of being removed, so with a tag of 2 and a stack
	 * of size 4, slot 2 turns into NONE and the size stays 4.
	 */
	public boolean clearSelected() {
		boolean result;

		if (mSelectedText != null) {
			removeView(mSelectedText);
			if (mSelectedText.getTag() != null) {
				int selectedViewIndex = (Integer)mSelectedText.getTag();
				if (selectedViewIndex < mUndoManagerStack.size())
				{
					mUndoManagerStack.remove(selectedViewIndex);

					mUndoManagerStack.add(selectedViewIndex, GlyphViewType.NONE);
				}
			}

			mSelectedText = null;
			result = true;
		}
		else {
			result = mTelestrationView.clearSelected();
			if (result) {
				mOnTelestratedItemSelectedListener.onTelestrationViewTouched(false);
			}
		}

		return result;
	}

	/**
	 * When resetLoadedObjectCount is true, the loaded counts go to zero and the listener hears
	 * that nothing is updated.
	 */
	public void clearAll(boolean resetLoadedObjectCount) {
		mTelestrationView.clearAll();

		if (resetLoadedObjectCount) {
			mLoadedTextsCount = 0;
			mTelestrationView.resetGlyphsCount();
			onTelestrationUpdated(false);
		}

		int children = getChildCount();
		// Counting down keeps removals from shifting the children still to visit, and stopping at
		// 1 keeps child 0.
		for (int i = children - 1; i > 0; i--) {
			View toRemove = getChildAt(i);
			removeView(toRemove);
		}

		mUndoManagerStack.clear();
	}

	private boolean isClearable()
	{
		// Any child past the first is a text box, so one text box is enough to make Clear
		// available.
		return getChildCount() > 1 || mTelestrationView.isClearable();
	}

	private boolean isUndoable()
	{
		return !mUndoManagerStack.isEmpty();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed while the canvas is locked.
		if (!mTelestrationView.isEditable()) {
			return false;
		}

		float x = event.getX();
		float y = event.getY();

		// Only ACTION_DOWN is handled; every other action reaches the final return true and is
		// consumed.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A hit on a canvas glyph closes the keyboard and ends any text selection before
				// the listener is told an item is selected.
				if (mTelestrationView.isGlyphSelected(x,y)) {
					toggleKeyboard(false, null);
					mTelestrationView.invalidate();
					mSelectedText = null;
					mOnTelestratedItemSelectedListener.onTelestrationViewTouched(true);
					return false;
				} else {
					mOnTelestratedItemSelectedListener.onTelestrationUpdated(isTelestrationUpdated(), isClearable(), isUndoable());
					int children = getChildCount();
					// Check if any of the text is selected.
					if (children > 1) {
						// Index 0 is skipped and every later child is cast to EditText, so only
						// EditTexts may follow the first child.
						for (int i = 1; i < children; i++) {
							if (KOIUtils.isPointInsideView(x, y, getChildAt(i))) {
								// Text mode makes onInterceptTouchEvent send the following touches
								// to this layout while the box is being edited.
								mIsTextMode = true;
								EditText selected = (EditText) getChildAt(i);
								toggleKeyboard(true, selected);
								return false;
							}
						}
						// Tapping empty space while a box is selected only ends that selection and
						// does not create a new box. A blank or whitespace-only box is removed and
						// its undo slot set to NONE.
						if (mSelectedText != null) {
							if (TextUtils.isEmpty(mSelectedText.getText().toString().trim())) {
								toggleKeyboard(false, null);
								removeView(mSelectedText);
								if (mSelectedText.getTag() != null) {
									int index = (Integer) mSelectedText.getTag();
									if (mUndoManagerStack.size() > index) {
										mUndoManagerStack.remove(index);
										mUndoManagerStack.add(index, GlyphViewType.NONE);
									}
								}
								mSelectedText = null;
							} else {
								onEditTextSelected();
							}
							mOnTelestratedItemSelectedListener.onTelestrationViewTouched(false);
							return false;
						}
					}
					// Nothing was hit and no box was selected, so a new box is placed with its
					// top-left corner at the touch point and given focus.
					createEditText(null, mTextColor, new FloatPoint(x, y), true);
					toggleKeyboard(true, mNewText);
				}
			break;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
	 * true if text editor needs to be focused.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		 // While this returns true, the layout takes every touch from its children, the canvas
		 // included.
		 return mIsTextMode;
	}

	/**
	 * Shows or hides keyboard based on <param>show</param> flag.
	 * 
	 * @param show true to show the soft key board.
	 * @param text to give the focus to.
	 */
	public void toggleKeyboard(boolean show, EditText text) {
		// Showing needs a target box. Hiding happens only when a box is selected, because its
		// window token is used, and focus then returns to the layout.
		InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			if (text != null) {
				text.requestFocus();
				inputManager.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
			}
		} else if (mSelectedText != null) {
			inputManager.hideSoftInputFromWindow(mSelectedText.getWindowToken(), 0);
			requestFocus();
		}
	}

	/**
	 * In case we need to un focus.
	 */
	@Override
	public void onEditTextSelected() {
		// Ends the current text selection, closing the keyboard first while mSelectedText is still
		// set, since toggleKeyboard needs it.
		if (mSelectedText != null) {
			toggleKeyboard(false, null);
			mOnTelestratedItemSelectedListener.onTelestrationViewTouched(true);
			mSelectedText = null;
		}
	}

	@Override
	public int onGlyphDrawn() {
		// Returns the slot of the new LINE entry, the same stack positions onGlyphDeleted takes.
		mUndoManagerStack.push(GlyphViewType.LINE);
		return mUndoManagerStack.size() - 1;
	}

	@Override
	public void onDrawing(boolean isDrawing) {
		mOnTelestratedItemSelectedListener.onTelestrationDrawing(isDrawing);
	}

	@Override
	public void onTelestrationUpdated(boolean isUpdated) {
		mOnTelestratedItemSelectedListener.onTelestrationUpdated(isUpdated, isClearable(), isUndoable());
	}

	@Override
	public void onShadowSelected(boolean isShadowSelected) {
		mOnTelestratedItemSelectedListener.onShadowSelected(isShadowSelected);
	}

	@Override
	public void onGlyphDeleted(int index) {
		// Out-of-range indices are ignored; the slot becomes NONE so the stack size stays fixed.
		if (index < mUndoManagerStack.size()) {
			mUndoManagerStack.remove(index);
			mUndoManagerStack.add(index, GlyphViewType.NONE);
		}
	}

	@Override
	public void onChangeGlyphMode(DrawingMode drawingMode) {
		mOnTelestratedItemSelectedListener.onTelestrationViewTouched(true);
		// The canvas switched to a glyph mode, so text mode ends and touches are no longer
		// intercepted.
		mIsTextMode = false;
		if (mOnTelestratedItemSelectedListener != null) {
			mOnTelestratedItemSelectedListener.onModeChanged(drawingMode);
		}
	}

	@Override
	public void onTelestrationViewTouched(boolean isTelestratedItemSelected) {
		mOnTelestratedItemSelectedListener.onTelestrationViewTouched(isTelestratedItemSelected);
	}

	/**
	 * Creates a EditText based on user touch coordinates.
	 * 
	 * @param text for editbox. 
	 * @param color for the text.
	 * @param point - Coordinates where the EditText needs to be drawn.
	 * @param isNewlyCreated - true if created by the user, false if loaded from saved glyphs.
	 */
	private void createEditText(String text, final int color, final FloatPoint point, boolean isNewlyCreated) {
		mNewText = new EditText(getContext());

		mNewText.setSelectAllOnFocus(true);
		// A box created while the canvas is locked can't take focus.
		mNewText.setFocusable(mTelestrationView.isEditable());

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int) point.x;
		params.topMargin = (int) point.y;
		// mTextColor is the default; the color argument below replaces it unless it is 0.
		mNewText.setTextColor(mTextColor);
		mNewText.setBackgroundColor(TEXT_UNSELECTED_BACKGROUND);
		// The position is stored as a fraction of the video size: with a 1280x720 view, point
		// (640, 180) becomes (0.5, 0.25).
		Vertex vertex = toVertex(point);
		mNewText.setTag(R.id.tel_text_vertex_x_key, vertex.x);
		mNewText.setTag(R.id.tel_text_vertex_y_key, vertex.y);

		// Returning false from onCreateActionMode stops the selection action mode, so no copy or
		// paste bar appears for the box.
		mNewText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {

			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}
		});

		mNewText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText editText = (EditText) v;
				// Gaining focus makes this the selected text and cancels the canvas selection, so
				// only one item is selected at a time.
				if (hasFocus) {
					mIsTextMode = true;
					if (mOnTelestratedItemSelectedListener != null) {
						mOnTelestratedItemSelectedListener.onModeChanged(DrawingMode.KOIGlyphTypeText);
					}

					editText.setBackgroundColor(TEXT_SELECTED_BACKGROUND);
					mSelectedText = editText;
					mTelestrationView.cancelSelection();
					mOnTelestratedItemSelectedListener.onTelestrationViewTouched(true);
				} else {
					editText.setBackgroundColor(TEXT_UNSELECTED_BACKGROUND);
					Dialog mDialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					mDialog.show();
					mDialog.dismiss();
					// Losing focus with blank text deletes the box and turns its undo slot into
					// NONE; loaded boxes carry no default tag, so no slot changes for them.
					if (TextUtils.isEmpty(editText.getText().toString().trim())) {
						toggleKeyboard(false, null);
						removeView(editText);
						if (editText.getTag() != null) {
							int location = (Integer)editText.getTag();
							if (location < mUndoManagerStack.size()) {
								mUndoManagerStack.remove(location);
								mUndoManagerStack.add(location, GlyphViewType.NONE);
							}
						}
					}
					mOnTelestratedItemSelectedListener.onTelestrationViewTouched(false);
				}
			}
		});

		if (text != null) {
			mNewText.setText(text);
		}

		if (color != 0) {
			mNewText.setTextColor(color);
		}

		mSelectedText = mNewText;
		addView(mNewText, params);

		// Only user-created boxes enter the undo stack, tagged with their slot. Loaded boxes store
		// their text as the original, so isTelestrationUpdated does not count them as changes.
		if (isNewlyCreated) {
			mUndoManagerStack.push(GlyphViewType.TEXT);
			mSelectedText.setTag(mUndoManagerStack.size() - 1);
		} else {
			mNewText.setTag(R.id.tel_text_orginal_key, text);
		}

		if (isNewlyCreated) {
			mOnTelestratedItemSelectedListener.onTelestrationUpdated(true, isClearable(), isUndoable());
		}
	}

	private FloatPoint toPoint(Vertex vertex) {
		// Inverse of toVertex: multiplies the fractions by the current video width and height.
		return new FloatPoint(vertex.x * mViewWidth, vertex.y * mViewHeight);
	}

	private Vertex toVertex(FloatPoint point) {
		return new Vertex(point.x / mViewWidth, point.y / mViewHeight);
	}

	/**
	 * Loads the glyphs to be drawn.
	 * 
	 * @param glyphs - List of glyphs to be drawn.
	 */
	public void loadGlyphs(List<Glyph> glyphs) {
		// Text glyphs become boxes placed by their first vertex, colored from their color string
		// and counted as loaded; all other glyphs go to the canvas. Positions depend on mViewWidth
		// and mViewHeight from onConfigurationChanged.
		mTelestrationView.resetGlyphsCount();

		if (glyphs != null && !glyphs.isEmpty()) {
			for (Glyph glyph : glyphs) {
				if (glyph.type == DrawingMode.KOIGlyphTypeText.type()) {
					FloatPoint textPosition = toPoint(glyph.vertices.get(0).getClone());
					int color =Color.parseColor(glyph.color);
					createEditText(glyph.text, color, textPosition, false);
					mLoadedTextsCount++;
				} else {
					mTelestrationView.loadGlyph(glyph);
				}
			}

			mTelestrationView.invalidate();
			// createEditText leaves the last created box selected, so the selection is cleared
			// after loading.
			mSelectedText = null;
		}
	}

	/**
	 * Collects the text glyphs and returns them together with the drawn glyphs.
	 * 
	 * @return list of all glyphs to be saved.
	 */
	public List<Glyph> save() {
		// Each non-blank box becomes a text glyph with its stored fraction position, a zero second
		// vertex and a zIndex equal to its child index minus one. Its original-text tag is
		// refreshed so it no longer reads as changed. The undo history is then cleared, and the
		// canvas adds its own glyphs to the list.
		List<Glyph> savedGlyphs = new ArrayList<Glyph>();

		int count = getChildCount();
		String text;
		EditText editText;

		if (count > 1) {
			for(int i = 1; i < count; i++) {
				editText = (EditText)getChildAt(i);
				text = editText.getText().toString().trim();
				if (!TextUtils.isEmpty(text)) {
					editText.setTag(R.id.tel_text_orginal_key, editText.getText().toString());
					Glyph glyph = new Glyph();
					glyph.type = DrawingMode.KOIGlyphTypeText.type();
					// Keeps only the RGB bits and formats them as six hex digits: 0xFF12AB34
					// becomes "#12AB34".
					glyph.color = String.format("#%06X", (0xFFFFFF & editText.getCurrentTextColor()));
					glyph.text = text;
					glyph.zIndex = i - 1;

					glyph.vertices = new ArrayList<Vertex>();
					glyph.vertices.add(new Vertex((Float)editText.getTag(R.id.tel_text_vertex_x_key), (Float)editText.getTag(R.id.tel_text_vertex_y_key)));
					glyph.vertices.add(new Vertex(0.0f, 0.0f));
					savedGlyphs.add(glyph);
				}
			}
			// Counts every box, blank ones included, matching the child count that
			// isTelestrationUpdated compares against.
			mLoadedTextsCount = count - 1;
		}

		mUndoManagerStack.clear();

		return mTelestrationView.save(savedGlyphs);
	}

	private boolean isTelestrationUpdated() {
		// Example: two texts were loaded and the user adds one, so 2 != 3 and the result is true.
		if (mLoadedTextsCount != getChildCount() - 1) {
			return true;
		} else {
			int count = getChildCount();
			String originalText;
			EditText text;
			if (count > 1) {
				for (int i = 1; i < count; i++) {
					text = (EditText) getChildAt(i);
					originalText = (String) text.getTag(R.id.tel_text_orginal_key);
					// A box with no original text, such as one the user created, or one whose text
					// was edited counts as a change; if neither applies, the canvas decides.
					if (originalText == null || !TextUtils.equals(originalText, text.getText().toString())) {
						return true;
					}
				}
			}

			return mTelestrationView.areGlyphsUpdated();
		}
	}

	/**
	 * Makes the current texts and canvas glyphs the new baseline for isTelestrationUpdated.
	 */
	public void resetChanges() {
		int count = getChildCount();
		EditText text;
		if (count > 1) {
			for (int i = 1; i < count; i++) {
				text = (EditText) getChildAt(i);
				text.setTag(R.id.tel_text_orginal_key, text.getText().toString());
			}
		}

		mTelestrationView.resetChanges();
	}

	/**
	 * Changes only the backgrounds; mSelectedText and the focus stay as they are.
	 */
	public void deselectAll() {
		int count = getChildCount();
		EditText text;
		if (count > 1) {
			for (int i = 1; i < count; i++) {
				text = (EditText) getChildAt(i);
				text.setBackgroundColor(TEXT_UNSELECTED_BACKGROUND);
			}
		}

		mTelestrationView.deselectAll();
	}

	public void onConfigurationChanged(boolean isFullscreen) {
		boolean isPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
		// The video size comes from the current orientation and the fullscreen flag; index 0 is
		// the width and index 1 the height.
		int[] videoSize = KOIUtils.getVideoSize(isPortrait, isFullscreen);
		mViewWidth = videoSize[0];
		mViewHeight = videoSize[1];

		//re-position the edittexts for the new video size
		int count = getChildCount();
		EditText text;
		if (count > 1) {
			for (int i = 1; i < count; i++) {
				text = (EditText) getChildAt(i);
				// Each box is placed again from its stored fraction, so (0.5, 0.25) lands at (960,
				// 270) when the view becomes 1920x1080.
				Vertex vertex = new Vertex(
					(Float)text.getTag(R.id.tel_text_vertex_x_key),
					(Float)text.getTag(R.id.tel_text_vertex_y_key));

				FloatPoint point = toPoint(vertex);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text.getLayoutParams();
				params.leftMargin = (int) point.x;
				params.topMargin = (int) point.y;
			}
		}

		mTelestrationView.onConfigurationChanged(isFullscreen);
	}
}
