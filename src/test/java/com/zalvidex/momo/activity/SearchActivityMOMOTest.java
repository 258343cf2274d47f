/*
 * One Robolectric test that walks the search flow against the TestServer. It registers 21 users
 * whose nicknames share a unique word and opens search from the main screen. It submits the word,
 * then opens a second search page, where the word must appear as a hot-word chip whose results
 * load in pages of 20, with the 21st row coming only after a scroll to the end. Helpers read the
 * result adapter and find a chip by its text.
 */
package com.zalvidex.momo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvidex.momo.R;
import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.server.MomoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.chad.library.adapter.base.BaseQuickAdapter;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityMOMOTest {

    @Test
    public void searchedWordBecomesAHotWordWhoseResultsComeInPages() throws Exception {
        MomoServer server = TestServer.get();
        MomoServer.Account me = TestServer.signIn("Searcher");
        // The nanoTime suffix keeps the word unique on the shared server, so users from other
        // tests cannot match it.
        String word = "quokka" + System.nanoTime();
        // 21 users make one full page of 20 plus one row for the next page.
        for (int i = 0; i < 21; i++) {
            server.registerUser(word + " " + i);
        }

        MainActivityMOMO main = Robolectric.buildActivity(MainActivityMOMO.class).setup().get();
        View icon = main.findViewById(R.id.im_search);
        assertTrue(icon.isShown());
        icon.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        SearchActivityMOMO first = Robolectric.buildActivity(SearchActivityMOMO.class, opened).setup().get();
        EditText edit = first.findViewById(R.id.ed_search);
        edit.setText(word);
        // The DONE action submits the search; only the first page, 20 rows, is expected.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        final BaseQuickAdapter<?, ?> firstResults = adapter(first);
        TestServer.await(() -> firstResults.getData().size() == 20);

        // This page is built without an intent; the chip "#"+word is expected from the earlier
        // search.
        SearchActivityMOMO search = Robolectric.buildActivity(SearchActivityMOMO.class).setup().get();
        TestServer.await(() -> chip(search, "#" + word) != null);
        chip(search, "#" + word).performClick();
        final BaseQuickAdapter<?, ?> results = adapter(search);
        TestServer.await(() -> results.getData().size() == 20);

        RecyclerView list = search.findViewById(R.id.recyclerView);
        // A large scroll reaches the end of the list, which must load the next page and bring the
        // total to 21.
        list.scrollBy(0, 100000);
        TestServer.await(() -> results.getData().size() == 21);
        for (Object o : results.getData()) {
            assertTrue(((UserBean) o).getNickname().startsWith(word));
        }
        // Tapping the chip puts the bare word, without "#", into the search box.
        assertEquals(word, ((EditText) search.findViewById(R.id.ed_search)).getText().toString());
    }

    private static BaseQuickAdapter<?, ?> adapter(SearchActivityMOMO activity) {
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
    }

    private static TextView chip(SearchActivityMOMO search, String text) {
        ViewGroup hotWords = search.findViewById(R.id.hotsearch_flow_layout);
        // The null check covers a layout that is not found; the method returns null until a
        // matching chip appears, which the awaits poll for.
        for (int i = 0; hotWords != null && i < hotWords.getChildCount(); i++) {
            TextView chip = (TextView) hotWords.getChildAt(i);
            if (text.equals(chip.getText().toString())) {
                return chip;
            }
        }
        return null;
    }
}
