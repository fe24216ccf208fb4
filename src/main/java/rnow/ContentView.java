package rnow;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.LinkedList;

/**
 * Used to manage a list of the views (scenes) in the active screen.
 * Manages the navigation stack.
 * Uses onCreate and onDestroy instead of onLoad and onUnload.
 */
public class ContentView extends FrameLayout {

    public interface OnInfoTextChangedListener{
        public void onInfoTextChanged(String text);
    }
    // Interface that views can implement if they should capture and handle the back button.
    public interface BackQueryable {
        /**
         * Notifies the view that the back button was pressed, allowing the view to intercept it and
         * prevent the back behavior.
         *
         * @return true if the back button behavior should proceed, false if it should abort.
         */
        public boolean OnQueryBack();
    }
    
    /**
     * The last entry is the page on screen. Each Bundle holds "resId" and may hold a "State" array
     * of view states. Back only pops while more than one entry remains.
     */
    private LinkedList<Bundle> mHistoryStack = new LinkedList<Bundle>();
    private int mCurrentPageId;
    private String mInfoText;
    private OnInfoTextChangedListener mListener;

    public ContentView(Context context) {
        super(context);
    }

    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // An empty history leaves the current children alone. Otherwise the top page is reloaded
        // before the base state is restored.
        SavedStates ss = (SavedStates) state;
        if (ss.history.size() > 0) {
            mHistoryStack = ss.history;
            // The top entry is reloaded but stays on the stack, since it is still the current
            // page.
            Bundle bundle = mHistoryStack.getLast();
            int id = bundle.getInt("resId");
            loadPage(id, bundle);
        }
        super.onRestoreInstanceState(ss.getSuperState());
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedStates ss = new SavedStates(superState);
        // The live list is assigned, not copied.
        ss.history = mHistoryStack;
        return ss;
    }

    public void setInfoText(int resId) {
        setInfoText(getContext().getString(resId));
    }

    public void setInfoText(String text) {
        mInfoText = text;
        // Text set while hidden is stored and still returned by getInfoText, but the listener is
        // not told about it.
        if ((mListener != null) && (getVisibility() == View.VISIBLE)) {
            mListener.onInfoTextChanged(mInfoText);
        }
    }

    public String getInfoText() {
        return mInfoText;
    }
        
    // Destroys the old page, then inflates the new one and restores its saved state.
    private void loadPage(int id, Bundle savedInstanceState) {
        // Only child 0 is treated as the page. After removeAllViews, the freshly inflated layout
        // becomes child 0.
        View view = getChildAt(0);
        // The old page gets onDestroy while it is still attached, before removeAllViews detaches
        // it.
        if (view != null && view instanceof ContentPage) {
            ((ContentPage) view).onDestroy();
        }
        removeAllViews();
        // Any exception during inflation or restore is only logged. mCurrentPageId is still set to
        // the new id.
        try {
            ((Activity) getContext()).getLayoutInflater().inflate(id, this);
            view = getChildAt(0);
            view.requestFocus();
            if (view != null && view instanceof ContentPage){
                ContentPage page = (ContentPage) view;
                // onCreate runs before restoreHierarchyState, so views set up in onCreate exist to
                // receive their saved states.
                page.onCreate(savedInstanceState);
                if (savedInstanceState != null
                        && savedInstanceState.containsKey("State")) {
                    SparseArray<Parcelable> states = savedInstanceState
                            .getSparseParcelableArray("State");
                    page
                            .restoreHierarchyState(states);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCurrentPageId = id;
    }
    
    public void setOnInfoTextChangedListener(OnInfoTextChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        View view = getChildAt(0);
        if (view != null && view instanceof ContentPage) {
            ((ContentPage) view).onVisibilityChanged(visibility);
        }

    }


    /**
     * Routes the hardware back key straight to this view's own key handling.
     * Other keys use the parent class method.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK ? event
                .dispatch(this) : super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// A BackQueryable page can veto back by returning false. The key is then consumed and
        	// the stack is unchanged.
        	if (getChildAt(0) instanceof BackQueryable) {
        		if (!((BackQueryable) getChildAt(0)).OnQueryBack()) {
        			return true;
        		}
        	}        	
            // The current entry is popped and the previous page is reloaded from its bundle. With
            // a single entry, the page is destroyed if child 0 is a ContentPage, and the key goes
            // to super.
            if (mHistoryStack.size() > 1) {
                // remove current page
                mHistoryStack.removeLast();
                // get previous page but don't remove
                Bundle bundle = mHistoryStack.getLast();
                int id = bundle.getInt("resId");
                loadPage(id, bundle);
                return true;
            } else if (getChildAt(0) instanceof ContentPage) {
                ((ContentPage) getChildAt(0)).onDestroy();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    
    /**
     * CREATOR is required for the framework to rebuild this state from a Parcel.
     */
    private static class SavedStates extends BaseSavedState {
        private LinkedList<Bundle> history;

        public static final Parcelable.Creator<SavedStates> CREATOR = new Parcelable.Creator<SavedStates>() {
            public SavedStates createFromParcel(Parcel in) {
                return new SavedStates(in);
            }

            public SavedStates[] newArray(int size) {
                return new SavedStates[size];
            }
        };

        @SuppressWarnings("unchecked")
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeList(history);
        }

        /**
         * This read order mirrors writeToParcel: base state first, then the history list.
         */
        private SavedStates(Parcel in) {
            super(in);
            history = new LinkedList<Bundle>();
            in.readList(history, Bundle.class.getClassLoader());
        }

        /**
         * history stays null until onSaveInstanceState assigns it.
         */
        public SavedStates(Parcelable in) {
            super(in);
        }
    }
    
}
