/*
 * View binding for the group-header item layout: inflate builds the view tree, and bind checks
 * that the required button exists under the root before wrapping that root. A missing button ends
 * binding with a NullPointerException naming the absent resource.
 */
package app.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evveza.proplus.R;

public final class GroupHeaderBinding implements ViewBinding {
  public final CardView rootView;

  
  /**
   * bind verifies the button before calling this, but only the root is kept.
   */
  private GroupHeaderBinding(@NonNull CardView rootView, @NonNull Button groupButton) {
    this.rootView = rootView;
  }

  
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  
  @NonNull
  public static GroupHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  
  @NonNull
  public static GroupHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout's own root, which bind needs;
    // attachToParent true requires a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.item_group_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  
  @NonNull
  public static GroupHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      Button groupButton = ViewBindings.findChildViewById(rootView, R.id.group_button);
      if (groupButton == null) {
        id = R.id.group_button;
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a CardView.
      return new GroupHeaderBinding((CardView) rootView, groupButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
