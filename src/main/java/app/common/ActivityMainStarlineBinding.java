/*
 * Binds the views of the activity_main_starline layout. The inflate methods build the view tree
 * from that layout and pass its root to bind, which checks that fifteen required child IDs are all
 * present before it returns a binding. A missing ID stops binding with a NullPointerException that
 * names the resource, so a layout edit that drops or renames one of these views fails here. The
 * root must be a RelativeLayout, and it is the only view the instance keeps.
 */
package app.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evveza.proplus.R;

public final class ActivityMainStarlineBinding implements ViewBinding {

  /**
   * The layout's top-level view, the same object given to bind; getRoot and getRootLayout both
   * return it.
   */
  public final RelativeLayout rootView;

  /**
   * Takes every checked view, so an instance exists only after all lookups have succeeded; of
   * these arguments, only the root is stored.
   */
  private ActivityMainStarlineBinding(
      @NonNull RelativeLayout rootView,
      @NonNull ImageView back,
      @NonNull ImageView back2,
      @NonNull TextView chart,
      @NonNull TextView doublepatti,
      @NonNull LinearLayout emptyView,
      @NonNull ProgressBar progress,
      @NonNull RecyclerView recyclerview,
      @NonNull RecyclerView recyclerview2,
      @NonNull TextView resultHistory,
      @NonNull LinearLayout resultHistoryPop,
      @NonNull TextView single,
      @NonNull TextView singlepatti,
      @NonNull TextView title,
      @NonNull RelativeLayout toolbar,
      @NonNull TextView tripepatti) {
    this.rootView = rootView;
  }

  /**
   * Returns the same object as getRootLayout, typed as a plain View to satisfy ViewBinding.
   */
  @Override
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public RelativeLayout getRootLayout() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static ActivityMainStarlineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainStarlineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view itself; the parent is still used to
    // build the root's layout params, and attaching happens below only on request.
    View root = inflater.inflate(R.layout.activity_main_starline, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainStarlineBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is assigned before each lookup, so after a break out of the labelled block it holds the
      // ID that failed; if back is found but back2 is not, id is R.id.back2.
      id = R.id.back;
      ImageView back = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.back2;
      ImageView back2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (back2 == null) {
        break missingId;
      }

      id = R.id.chart;
      TextView chart = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      id = R.id.doublepatti;
      TextView doublepatti = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (doublepatti == null) {
        break missingId;
      }

      id = R.id.empty_view;
      LinearLayout emptyView = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerview = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      id = R.id.recyclerview2;
      RecyclerView recyclerview2 = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerview2 == null) {
        break missingId;
      }

      id = R.id.result_history;
      TextView resultHistory = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (resultHistory == null) {
        break missingId;
      }

      id = R.id.result_history_pop;
      LinearLayout resultHistoryPop = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (resultHistoryPop == null) {
        break missingId;
      }

      id = R.id.single;
      TextView single = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (single == null) {
        break missingId;
      }

      id = R.id.singlepatti;
      TextView singlepatti = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (singlepatti == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      RelativeLayout toolbar = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tripepatti;
      TextView tripepatti = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tripepatti == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups returned non-null; the cast throws
      // ClassCastException if the root is not a RelativeLayout.
      return new ActivityMainStarlineBinding((RelativeLayout) rootView, back, back2, chart,
          doublepatti, emptyView, progress, recyclerview, recyclerview2, resultHistory,
          resultHistoryPop, single, singlepatti, title, toolbar, tripepatti);
    }
    // getResourceName gives the full package:type/entry name of the missing ID for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
