// Stand-in for MaterialShowcaseView's MaterialShowcaseSequence: shows showcase items one after another over an activity.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {

    public interface OnSequenceItemDismissedListener {
        void onDismiss(MaterialShowcaseView itemView, int position);
    }

    private static class Item {
        final View target;
        final String content;
        final String dismissText;

        Item(View target, String content, String dismissText) {
            this.target = target;
            this.content = content;
            this.dismissText = dismissText;
        }
    }

    private final Activity mActivity;
    /**
     * The sequence id is stored but never read, so start shows every item each time it is called;
     * in the library, an id makes the sequence single-use and remembers across launches that it
     * has already been shown.
     */
    private final String mSequenceId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Item> mItems = new ArrayList<Item>();
    private ShowcaseConfig mConfig = new ShowcaseConfig();
    private OnSequenceItemDismissedListener mListener;

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        mActivity = activity;
        mSequenceId = sequenceId;
    }

    public void setOnItemDismissedListener(OnSequenceItemDismissedListener listener) {
        mListener = listener;
    }

    public void setConfig(ShowcaseConfig config) {
        mConfig = config;
    }

    public MaterialShowcaseSequence addSequenceItem(View target, String content, String dismissText) {
        mItems.add(new Item(target, content, dismissText));
        return this;
    }

    /** Shows the first item after the configured delay; each dismissal shows the next one. */
    public void start() {
        showAfterDelay(0);
    }

    private void showAfterDelay(final int position) {
        if (position >= mItems.size()) {
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                show(position);
            }
        }, mConfig.getDelay());
    }

    private void show(final int position) {
        Item item = mItems.get(position);
        final MaterialShowcaseView view = new MaterialShowcaseView(mActivity);
        view.setUp(item.target, item.content, item.dismissText, mConfig, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(view, position);
            }
        });
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void dismiss(MaterialShowcaseView view, int position) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent == null) {
            return; // already dismissed
        }
        parent.removeView(view);
        if (mListener != null) {
            mListener.onDismiss(view, position);
        }
        showAfterDelay(position + 1);
    }
}
