/*
 * Maps each data-binding layout id to the binding class that wraps its inflated root view, and
 * maps a root tag back to its layout id. A static block fills two sparse arrays once, when the
 * class loads: layout id to expected root tag, and variable id to variable name. getDataBinder
 * looks up the tag, rejects a view whose tag differs, then picks the binding class by layout id.
 * getLayoutId walks the same table in reverse, and convertBrIdToString reads the name table.
 */
package android.databinding;

import android.util.SparseArray;
import android.view.View;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.databinding.AddBankCardBinding;
import com.fendabex.android.invest.databinding.BalanceRecordItemBinding;
import com.fendabex.android.invest.databinding.FixedAssetsDetailBinding;
import com.fendabex.android.invest.databinding.FixedAssetsItemBinding;
import com.fendabex.android.invest.databinding.RepaymentItemBinding;
import com.fendabex.android.invest.databinding.RepaymentSummaryBinding;
import com.fendabex.android.invest.databinding.TransactionDayBinding;

/**
 * Maps the app's data-binding layouts to their binding classes. DataBindingUtil creates it in its
 * static initialiser. The root view of each layout carries the tag "layout/<name>_0", which is
 * checked before the binding is made.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Layout id to the root tag of that layout.
     */
    private static final SparseArray<String> ROOT_TAGS = new SparseArray<>();

    /**
     * Variable ids the bindings notify, to their names.
     */
    private static final SparseArray<String> VARIABLE_NAMES = new SparseArray<>();

    static {
        ROOT_TAGS.put(R.layout.fragment_bind_card, "layout/fragment_bind_card_0");
        ROOT_TAGS.put(R.layout.item_balance_record_layout, "layout/item_balance_record_layout_0");
        ROOT_TAGS.put(R.layout.item_balance_record_detail_layout, "layout/item_balance_record_detail_layout_0");
        ROOT_TAGS.put(R.layout.item_fixed_asset_layout, "layout/item_fixed_asset_layout_0");
        ROOT_TAGS.put(R.layout.item_fixed_asset_detail_layout, "layout/item_fixed_asset_detail_layout_0");
        ROOT_TAGS.put(R.layout.item_repayment_list_new, "layout/item_repayment_list_new_0");
        ROOT_TAGS.put(R.layout.item_repayment_list_new_datail, "layout/item_repayment_list_new_datail_0");

        // Id 0 is the catch-all entry "_all". Id 2 has no entry, so convertBrIdToString(2) returns
        // null.
        VARIABLE_NAMES.put(0, "_all");
        VARIABLE_NAMES.put(1, "title");
        VARIABLE_NAMES.put(3, "data");
        VARIABLE_NAMES.put(4, "note");
        VARIABLE_NAMES.put(5, "value");
        VARIABLE_NAMES.put(6, "subtitle");
        VARIABLE_NAMES.put(7, "status");
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // A layout id missing from the table gives null at once, before the view is looked at.
        String rootTag = ROOT_TAGS.get(layoutId);
        if (rootTag == null) {
            return null;
        }
        // The view's tag must equal the stored root tag exactly, so fragment_bind_card needs
        // "layout/fragment_bind_card_0". A view with no tag makes getTag() null, equals(null) is
        // false, and it throws as well.
        if (!rootTag.equals(view.getTag())) {
            throw new IllegalArgumentException("The tag for " + rootTag + " is invalid. Received: " + view.getTag());
        }
        // Adding a layout needs both a ROOT_TAGS entry and a case here. A tag that passes the
        // check but has no case lands in the default and yields null.
        switch (layoutId) {
            case R.layout.fragment_bind_card:
                return new AddBankCardBinding(component, view);
            case R.layout.item_balance_record_layout:
                return new TransactionDayBinding(component, view);
            case R.layout.item_balance_record_detail_layout:
                return new BalanceRecordItemBinding(component, view);
            case R.layout.item_fixed_asset_layout:
                return new FixedAssetsDetailBinding(component, view);
            case R.layout.item_fixed_asset_detail_layout:
                return new FixedAssetsItemBinding(component, view);
            case R.layout.item_repayment_list_new:
                return new RepaymentItemBinding(component, view);
            case R.layout.item_repayment_list_new_datail:
                return new RepaymentSummaryBinding(component, view);
            default:
                return null;
        }
    }

    /**
     * No layout of the app has a merge root, so none binds several root views.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // SparseArray is keyed by layout id, so a tag lookup has to scan the values one by one. An
        // unknown or null tag matches nothing and returns 0.
        for (int i = 0; i < ROOT_TAGS.size(); i++) {
            if (ROOT_TAGS.valueAt(i).equals(tag)) {
                return ROOT_TAGS.keyAt(i);
            }
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return VARIABLE_NAMES.get(id);
    }
}
