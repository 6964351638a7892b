/*
 * Binds the buy_vip_block layout: a name, an original price, a balance and a pay price as
 * TextViews, plus a buy Button, all required. inflate creates the tree and defers to bind. bind
 * resolves the five children by id in that order before constructing, so every field is non-null
 * once an instance exists.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrirel.R;

/**
 * Binding of layout buy_vip_block.
 */
public final class BuyVipBlockBinding implements ViewBinding {

  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvOriginalPrice;

  @NonNull
  public final TextView tvBalance;

  @NonNull
  public final TextView tvPayPrice;

  @NonNull
  public final Button btnBuy;

  public BuyVipBlockBinding(@NonNull LinearLayout rootView, @NonNull TextView tvName, @NonNull TextView tvOriginalPrice, @NonNull TextView tvBalance, @NonNull TextView tvPayPrice, @NonNull Button btnBuy) {
    this.rootView = rootView;
    this.tvName = tvName;
    this.tvOriginalPrice = tvOriginalPrice;
    this.tvBalance = tvBalance;
    this.tvPayPrice = tvPayPrice;
    this.btnBuy = btnBuy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BuyVipBlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to supply layout params; attaching happens through addView below,
    // and with attachToParent true a null parent fails there.
    View root = inflater.inflate(R.layout.buy_vip_block, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BuyVipBlockBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so on a break it names the first missing view. If tv_name and
    // tv_original_price exist but tv_balance does not, the exception reports tv_balance.
    missingId: {
      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_original_price;
      TextView tvOriginalPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvOriginalPrice == null) {
        break missingId;
      }

      id = R.id.tv_balance;
      TextView tvBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvBalance == null) {
        break missingId;
      }

      id = R.id.tv_pay_price;
      TextView tvPayPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPayPrice == null) {
        break missingId;
      }

      id = R.id.btn_buy;
      // The generic lookup result is cast to Button by this assignment, so a view of another class
      // under btn_buy would throw ClassCastException rather than break.
      Button btnBuy = ViewBindings.findChildViewById(rootView, id);
      if (btnBuy == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all five views have been found.
      return new BuyVipBlockBinding((LinearLayout) rootView, tvName, tvOriginalPrice, tvBalance, tvPayPrice, btnBuy);
    }
    // Reached only through a break, so id here is always the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
