/*
 * Builds a book tile by inflating a layout into itself and showing a cover bitmap, title, author,
 * reading progress, a newBookMarkView and a selection mark. Each setter stores its value in a
 * field and then pushes it into the matching child view, but only when that child exists. In edit
 * mode the children stay null, because initViews returns early. Getters read the stored fields, so
 * the state is kept even without views. setCoverSize resizes the cover container and makes the
 * main info block 70dp taller than the cover.
 */
package com.pelrolia.chitatelapp.custom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.database.table.BookDataTable.BookDataElement;

public class BookElementView extends FrameLayout {
	private ViewGroup rootLayout;
	
	private RelativeLayout bookMainInfoLayout;
	private FrameLayout coverLayout;
	private ImageView coverImage;
	private Bitmap coverBitmap;
	private TextView titleView;
	private String bookTitle;
	private TextView authorView;
	private String author;
	private View newBookMarkView;
	private ReadingProgressView progressBar;
	private FrameLayout selectedMarkView;
	
	/**
	 * These flags mirror the visibility of the two marks and are updated even when the mark views
	 * are null.
	 */
	private boolean newBookMarkShowed;
	private boolean selected;
	private Typeface lightTypeface;
	private Typeface regularTypeface;
	
	/**
	 * Set through setBookData and never read by this view itself.
	 */
	public BookDataElement bookData;

	public BookElementView(Context context) {
		super(context);	
		initViews();
	}
	
	private void initViews() {		
		// In the layout preview nothing is inflated and every child field stays null, which is why
		// the setters check for null.
		if (isInEditMode()) return;
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Before the view is attached, getRootView() returns this view itself, so the inflated
		// root gets FrameLayout layout params from its XML attributes; it is then added by hand
		// because attachToRoot is false.
		rootLayout = (ViewGroup) inflater.inflate(R.layout.book_element, (ViewGroup) this.getRootView(), false);
		addView(rootLayout);
		bookMainInfoLayout = (RelativeLayout) rootLayout.findViewById(R.id.bookMainInfoLayout);
		
		coverLayout = (FrameLayout) rootLayout.findViewById(R.id.coverLayout);
		
		coverImage = (ImageView) rootLayout.findViewById(R.id.coverImageView);
		authorView = (TextView) rootLayout.findViewById(R.id.authorTextView);
		titleView = (TextView) rootLayout.findViewById(R.id.titleTextView);
		newBookMarkView = rootLayout.findViewById(R.id.newBookMarkImageView);
		progressBar = (ReadingProgressView) rootLayout.findViewById(R.id.readingProgressBar);
		selectedMarkView = (FrameLayout) rootLayout.findViewById(R.id.selectedMark);
		
		// Every new tile loads both fonts from assets again; createFromAsset throws if a font file
		// is missing.
		lightTypeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/roboto_light.ttf");
		regularTypeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/roboto_regular.otf");
		
		this.authorView.setTypeface(lightTypeface);
		this.authorView.setTextColor(Color.parseColor("#252525"));
		this.titleView.setTypeface(regularTypeface);
		this.titleView.setTextColor(Color.parseColor("#252525"));
		

	}
	
	//public methods
	public CoverSize getCoverSize() {
		// measure(0, 0) passes UNSPECIFIED specs, so this is the image's own desired size, not its
		// laid-out size; in edit mode both values stay 0.
		CoverSize size = new CoverSize(this);

		if (coverImage!=null)  {
			coverImage.measure(0, 0);
			size.width = coverImage.getMeasuredWidth();
			size.height = coverImage.getMeasuredHeight(); 
		}

		return size;
	}
	
	public void setCoverBitmap(Bitmap coverBitmap) {
		this.coverBitmap = coverBitmap;
		if (this.coverImage!=null) this.coverImage.setImageBitmap(this.getCoverBitmap());
	}
	
	public Bitmap getCoverBitmap() {
		return coverBitmap;
	}
	
	public String getBookTitle() {
		return bookTitle;
	}

	public void setBookTitle(String title) {
		this.bookTitle = title;
		
		if (this.titleView !=null) this.titleView.setText(this.getBookTitle());
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
		
		if (this.authorView !=null) this.authorView.setText(this.getAuthor());
	}

	/**
	 * Reports 0 when there is no progress view, as in edit mode.
	 */
	public float getReadingPercentProgress(){
		if (progressBar != null){
			return progressBar.getReadingPercentProgress();
		}
		return 0;
	}


	public void setReadingPercentProgress(float percent){
		if (progressBar != null){
			progressBar.setReadingPercentProgress(percent);
		}
	}
	
	public void showNewBookMark() {
		if (newBookMarkView != null) newBookMarkView.setVisibility(View.VISIBLE);
		// The flag is set even when the mark view is missing, so getIsNewBookMarkShowed follows
		// the call, not the screen.
		setIsNewBookMarkShowed(true);
		
	}

	public void hideNewBookMark() {
		if (newBookMarkView != null) newBookMarkView.setVisibility(View.GONE);
		setIsNewBookMarkShowed(false);
	}

	public boolean getIsNewBookMarkShowed() {
		return newBookMarkShowed;
	}

	private void setIsNewBookMarkShowed(boolean newBookMarkShowed) {
		this.newBookMarkShowed = newBookMarkShowed;
	}
	
	public void setBookSelected(boolean isSelected){
		// Routes to select or deselect so the mark visibility and the selected flag change
		// together.
		if (isSelected == true) select();
		else deselect();
	}
	
	public void select() {
		if (selectedMarkView != null) selectedMarkView.setVisibility(View.VISIBLE);
		setIsSelected(true);
	}
	
	public void deselect() {
		if (selectedMarkView != null) selectedMarkView.setVisibility(View.GONE);
		setIsSelected(false);
	}

	public boolean getIsSelected() {
		return selected;
	}

	private void setIsSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Has no null checks, so it must not be called in edit mode, where coverLayout and
	 * bookMainInfoLayout are null.
	 */
	public void setCoverSize(int width, int height) {
		// The casts require coverLayout to sit inside a RelativeLayout and bookMainInfoLayout
		// inside a FrameLayout in the inflated layout.
		RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) coverLayout.getLayoutParams();
		coverParams.width = width;
		coverParams.height = height;
		
		coverLayout.setLayoutParams(coverParams);
		
		FrameLayout.LayoutParams mainInfoParams = (FrameLayout.LayoutParams) bookMainInfoLayout.getLayoutParams();
		
		float scale = getResources().getDisplayMetrics().density;
		// The 70dp is converted to pixels with the screen density; for example, density 2.0 and
		// height 300 give 140 + 300 = 440 px.
		mainInfoParams.height = (int) (scale * 70.0F) + height;
		
		bookMainInfoLayout.setLayoutParams(mainInfoParams);
	}
	
	

	public void setBookData(BookDataElement bookData) {
		this.bookData = bookData;
	}
	

	
}
