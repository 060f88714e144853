/*
 * Maps layout resource ids and view tags to generated binding classes for two chat layouts. The
 * static layoutCodes table turns a layout id into a local code, 1 or 2. getDataBinder switches on
 * that code and checks the root view's tag before building the matching binding. getLayoutId does
 * the reverse lookup from tag string to layout id through InnerLayoutIdLookup. Layouts outside
 * this module are left to the mapper that collectDependencies supplies.
 */
package com.chat.uikit;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import databinding.ActChatLayoutBinding;
import databinding.ActChatLayoutNo02Binding;

import resources.LayoutRes;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final int LAYOUT_ACTCHATLAYOUT = 1;
    private static final int LAYOUT_ACTCHATLAYOUTNO02 = 2;
    /**
     * SparseIntArray.get returns 0 for a missing key, which is why local codes start at 1 and 0
     * means the layout is not handled here.
     */
    private static final SparseIntArray layoutCodes = new SparseIntArray(2);
    static {
        layoutCodes.put(LayoutRes.act_chat_layout, LAYOUT_ACTCHATLAYOUT);
        layoutCodes.put(LayoutRes.act_chat_layout_no02, LAYOUT_ACTCHATLAYOUTNO02);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // The base-adapters mapper is returned as the single dependency.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public String convertBrIdToString(int id) {
        return BrIdLookup.brIdNames.get(id);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // For example, a layout id absent from the table yields 0, so the method falls through and
        // returns null.
        int localizedLayoutId = (layoutCodes.get(layoutId));
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                // A view from a known layout with no tag is an error rather than a null result.
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_ACTCHATLAYOUT: {
                    // The tag must match this exact string; any other tag, even with the right
                    // layout id, throws.
                    if("layout/act_chat_layout_0".equals(tag)) {
                        return new ActChatLayoutBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for act_chat_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTCHATLAYOUTNO02: {
                    if("layout/act_chat_layout_no02_0".equals(tag)) {
                        return new ActChatLayoutNo02Binding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for act_chat_layout_no02 is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            // A null tag, like an unknown one, maps to 0.
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // The multi-view variant never builds a binding: it only checks that the first view
        // carries a tag for known layouts, then returns null.
        if(views == null || views.length == 0) {
            return null;
        }
        if((layoutCodes.get(layoutId)) > 0) {
            if(views[0].getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    private abstract static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

        static {
            sKeys.put("layout/act_chat_layout_0", LayoutRes.act_chat_layout);
            sKeys.put("layout/act_chat_layout_no02_0", LayoutRes.act_chat_layout_no02);
        }
    }

    private abstract static class BrIdLookup {
    /**
     * Only id 0 has a name, so convertBrIdToString returns null for every other id.
     */
    static final SparseArray<String> brIdNames = new SparseArray<String>(1);
    static {
        brIdNames.put(0, "_all");
    }
}
}
