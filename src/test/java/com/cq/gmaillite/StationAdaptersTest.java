/*
 * Tests the two station adapters in a plain Activity whose only view is a RecyclerView, with three
 * English stations from IcyServer. RadioListAdapter is checked for its rows and track lines, click
 * positions, the name-prefix filter, and saving and removing favourites through Utils.
 * RadioAdapter is checked for the card tint of favourites and its click positions. Rows are only
 * read after waitFor has let the list lay them out.
 */
package com.cq.gmaillite;

import static com.cq.gmaillite.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cq.gmaillite.adapters.RadioAdapter;
import com.cq.gmaillite.adapters.RadioListAdapter;
import com.cq.gmaillite.models.RadioStationList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StationAdaptersTest {
    /**
     * Holds the positions reported by the click listeners, in click order.
     */
    private final List<Integer> clicks = new ArrayList<>();
    private IcyServer server;
    private ArrayList<RadioStationList> stations;
    private Activity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = new IcyServer();
        // Host.start is not called here, so the Picasso provider is set up directly.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Radio One is the only favourite. The two /icy stations get a track line, and My Radio on
        // /plain gets none.
        stations = new Gson().fromJson("[{name: 'Radio One', language: 'English', favorites: true, url: '" + server.url("/icy/1") + "'},"
                + "{name: 'My Radio', language: 'English', url: '" + server.url("/plain/2") + "'},"
                + "{name: 'RAP Beats', language: 'English', url: '" + server.url("/icy/3") + "'}]",
                new TypeToken<ArrayList<RadioStationList>>() {}.getType());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        // The RecyclerView needs a layout manager to lay out any rows.
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
    }

    @After
    public void stopServer() {
        server.close();
    }

    private View row(int position) {
        // The holder is null for a position not yet laid out, so this is only called after
        // waitFor.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /** The row's favourite icon once it is laid out, else 0. */
    private int favouriteIcon(int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? 0 : shadowOf(((ImageButton) holder.itemView.findViewById(R.id.addToFav)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void radioListAdapterShowsRowsWithTrackLinesAndReportsClicks() throws Exception {
        list.setAdapter(new RadioListAdapter(stations, activity, (view, position) -> clicks.add(position)));
        // Waits for the /icy row's fetched track, shown title first, and for the /plain row's
        // hidden track line.
        waitFor(() -> list.getChildCount() == 3 && text(0, R.id.track).equals("Title Artist")
                && row(1).findViewById(R.id.track).getVisibility() == View.GONE);
        assertEquals("My Radio", text(1, R.id.txtStationName));
        assertEquals(R.drawable.ic_favorite_filled, favouriteIcon(0));
        assertEquals(R.drawable.ic_favorite_border, favouriteIcon(1));
        row(2).findViewById(R.id.cardView).performClick();
        // Clicking the card reports its adapter position.
        assertEquals(List.of(2), clicks);
    }

    @Test
    public void radioListFilterKeepsNamePrefixesInAnyCase() throws Exception {
        RadioListAdapter adapter = new RadioListAdapter(stations, activity, (view, position) -> { });
        list.setAdapter(adapter);
        // 'ra' matches Radio One and RAP Beats in any case but not My Radio, leaving two rows.
        adapter.getFilter().filter("ra");
        waitFor(() -> adapter.getItemCount() == 2);
        waitFor(() -> list.getChildCount() == 2 && text(1, R.id.txtStationName).equals("RAP Beats"));
        row(1).findViewById(R.id.addToFav).performClick();
        // Favouriting from a filtered view still saves all three English stations, not only the
        // two visible ones.
        assertEquals(3, Utils.getLocalStations(activity, "English").size());
        // An empty filter brings back the full list.
        adapter.getFilter().filter("");
        waitFor(() -> adapter.getItemCount() == 3);
    }

    @Test
    public void radioListFavouriteIsSavedThenRemoved() throws Exception {
        list.setAdapter(new RadioListAdapter(stations, activity, (view, position) -> { }));
        waitFor(() -> list.getChildCount() == 3);
        row(1).findViewById(R.id.addToFav).performClick();
        // Favorites then holds exactly My Radio, equal by name and url.
        assertEquals(List.of(stations.get(1)), Utils.getLocalStations(activity, "Favorites"));
        assertTrue(Utils.getLocalStations(activity, "English").get(1).isFavorites());
        // The icon is checked through waitFor, so a rebind after the click still counts.
        waitFor(() -> favouriteIcon(1) == R.drawable.ic_favorite_filled);

        row(1).findViewById(R.id.addToFav).performClick();
        assertTrue(Utils.getLocalStations(activity, "Favorites").isEmpty());
        assertFalse(Utils.getLocalStations(activity, "English").get(1).isFavorites());
        waitFor(() -> favouriteIcon(1) == R.drawable.ic_favorite_border);

        // A third click saves the station again, so an adapter over Favorites shows that single
        // row.
        row(1).findViewById(R.id.addToFav).performClick();
        RadioListAdapter favourites = new RadioListAdapter(Utils.getLocalStations(activity, "Favorites"), activity, (view, position) -> { });
        list.setAdapter(favourites);
        waitFor(() -> list.getChildCount() == 1);
        row(0).findViewById(R.id.addToFav).performClick();
        // Unfavouriting in the Favorites adapter drops the row from that adapter's own list.
        waitFor(() -> favourites.getItemCount() == 0 && list.getChildCount() == 0);
    }

    @Test
    public void radioAdapterTintsFavouritesAndReportsClicks() throws Exception {
        // RadioAdapter takes the context first and the list second, the reverse of
        // RadioListAdapter.
        RadioAdapter adapter = new RadioAdapter(activity, stations, (view, position) -> clicks.add(position));
        list.setAdapter(adapter);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("My Radio", ((TextView) row(1).findViewById(R.id.txtstationName)).getText().toString());
        int accent = activity.getColor(R.color.colorAccent);
        int dark = activity.getColor(R.color.cardview_dark_background);
        RadioAdapter.ViewHolder favourite = (RadioAdapter.ViewHolder) list.findViewHolderForAdapterPosition(0);
        CardView card = favourite.itemView.findViewById(R.id.logoCard);
        assertEquals(accent, card.getCardBackgroundColor().getDefaultColor());
        // Rebinding the favourite's holder to the non-favourite position resets the tint, so
        // recycled cards do not keep the accent.
        adapter.onBindViewHolder(favourite, 1);
        assertEquals(dark, card.getCardBackgroundColor().getDefaultColor());

        row(2).findViewById(R.id.linearLayoutTv).performClick();
        // The click on the text area reports position 2.
        assertEquals(List.of(2), clicks);
    }
}
