/*
 * Searches goods by part of a name and checks that the single match is listed with its bar code
 * and a stock of 40 while the empty view stays hidden. It then checks that a search with no match
 * empties the list and shows the empty view.
 */
package com.solveto.pda;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SearchActivityTest extends AppTestBase {

    @Test
    public void listsTheGoodsThatMatchWithTheirStock() throws Exception {
        loggedIn("[7]");
        SearchActivity activity = start(SearchActivity.class);
        final RecyclerView list = activity.findViewById(R.id.recycler_search);
        type(activity, R.id.et_searchpn, "饼干");
        click(activity, R.id.tv_search);
        // The list has no adapter until the first results arrive, so the wait is on the adapter
        // itself.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        String row = shown(row(list, 0));
        assertTrue(row, row.contains("苏打饼干") && row.contains("6901234560022") && row.contains("40"));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_empty_shopcart2).getVisibility());

        type(activity, R.id.et_searchpn, "无此商品");
        click(activity, R.id.tv_search);
        // The list keeps its adapter from the first search, so the wait is on its count falling to
        // 0.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_empty_shopcart2).getVisibility());
    }
}
