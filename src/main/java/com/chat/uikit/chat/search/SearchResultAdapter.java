/*
 * Fills each search-result row with the result's text, then sets that text's colour and applies
 * the dialog style to the same view.
 */
package com.chat.uikit.chat.search;

import androidx.core.content.ContextCompat;

import dialog.DialogConfig;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import model.SearchResult;

import res.ColorRes;
import res.IdRes;
import res.LayoutRes;

public class SearchResultAdapter extends BaseQuickAdapter<SearchResult, BaseViewHolder> {

    public SearchResultAdapter(List<SearchResult> searchResultList) {
        super(LayoutRes.itemSearchResult, searchResultList);
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchResult item) {
        int contentTv = IdRes.contentTv;
        helper.setText(contentTv, item.text);
        // The colour is set on every bind, so a recycled row keeps no colour from an earlier
        // binding.
        helper.setTextColor(contentTv, ContextCompat.getColor(getContext(), ColorRes.searchTextColor));
        DialogConfig.applyStyle(helper.getView(contentTv));
    }
}
