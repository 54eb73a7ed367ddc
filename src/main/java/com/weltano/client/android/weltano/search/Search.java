/*
 * Search screen built on LocationActivity, where a toolbar SearchView feeds each text change into
 * SearchResultsAdapter. The list offers current location, history and place entries. Submitting
 * text, an ACTION_SEARCH intent, or tapping a history or place entry saves the query to
 * SearchHistory, starts the Geocoding service and finishes the activity, so the result appears on
 * the map through SearchState. While resumed, the activity listens for SearchState query changes
 * and keeps the latest one in savedQuery, which pre-fills an empty SearchView when the menu is
 * built. The screen also closes when the query field loses focus.
 */
package com.weltano.client.android.weltano.search;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.weltano.app.R;
import com.weltano.client.android.weltano.common.LocationActivity;
import com.weltano.client.android.weltano.common.MainApplication;
import com.weltano.client.android.weltano.common.SearchState;

public class Search extends LocationActivity implements SearchState.QueryListener {

    private SearchResultsAdapter adapter;
    /**
     * Static, so the last seen query outlives this activity instance and pre-fills the next one.
     */
    private static String savedQuery;

    private MainApplication app;

    /**
     * The query is recorded in history before the service starts, and finish comes last. Geocoding
     * reads the text back with getDataString from the parsed Uri.
     */
    private void startGeocoding(String query)
    {
        // Save the search query to local history
        SearchHistory.addToHistory(this, query);

        // Start forward geocoding in background service
        Intent intent = new Intent(this, Geocoding.class);
        intent.setData(Uri.parse(query));
        startService(intent);

        // End this search activity; results will be shown on map
        finish();
    }

    @Override
    public void onQueryChanged()
    {
        savedQuery = SearchState.getInstance().getQuery();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        app = (MainApplication) getApplication();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if( actionBar != null )
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Setup and show the search results list
        adapter = new SearchResultsAdapter(this);

        ListView listview = findViewById(R.id.list);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Marks the search state visible before either branch runs, including for taps on
                // the divider, which otherwise do nothing.
                SearchState.getInstance().setVisible(true);

                SearchItem item = adapter.getItem(position);
                // View type 0 is the current-location header and 2 is a history or place entry;
                // type 1, the divider, matches neither branch.
                Integer type = item.getViewType();

                // Current location entry
                if ( type == 0 )
                {
                    Search.this.requestLocation(true, true);
                    finish();
                }
                // History or place entry
                else if ( type == 2 )
                {
                    SearchResultItem resultItem = (SearchResultItem) item;
                    String query = resultItem.getText();
                    if(null != query)
                    {
                        startGeocoding(query);
                    }
                }
            }
        });
        // An empty query fills the list with the current-location entry and, when history exists,
        // the divider and up to three recent queries.
        adapter.updateQuery("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.search, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        SearchManager searchManager = (SearchManager) Search.this.getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(Search.this.getComponentName()));
        // Opens the SearchView expanded so the field is ready for typing.
        searchView.setIconified(false);
        searchView.setQueryHint(getString(R.string.search_hint));

        // These views are looked up by their ids inside SearchView so the text can be restyled and
        // the close and voice buttons swapped.
        EditText editText = searchView.findViewById(R.id.search_src_text);
        editText.setTextSize(16);
        editText.setTextColor(getResources().getColor(R.color.body_text_2));
        editText.setHintTextColor(getResources().getColor(R.color.body_text_disabled_1));

        final ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        final ImageView voiceButton = searchView.findViewById(R.id.search_voice_btn);
        closeButton.setVisibility(View.INVISIBLE);

        // Restores savedQuery only into an empty field; passing false sets the text without
        // submitting it.
        if (TextUtils.isEmpty(searchView.getQuery()) && !TextUtils.isEmpty(savedQuery))
        {
            searchView.setQuery(savedQuery, false);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks the submit as handled, so SearchView does not launch its
                // own search intent.
                startGeocoding(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // The close and voice buttons swap: an empty field shows only voice, and any text
                // shows only close.
                closeButton.setVisibility(TextUtils.isEmpty(newText) ? View.INVISIBLE : View.VISIBLE);
                voiceButton.setVisibility(TextUtils.isEmpty(newText) ? View.VISIBLE : View.INVISIBLE);
                if (TextUtils.isEmpty(newText))
                {
                    searchView.setQueryHint(getString(R.string.search_hint));
                }

                // Every keystroke refreshes the history matches and, for non-empty text, starts a
                // new place search in the adapter.
                adapter.updateQuery(newText);
                return true;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if( hasFocus == false )
                {
                    // finish the search activity when the query field loses focus
                    finish();
                }
            }
        });

        return true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancel pending web search operations
        adapter.cancelTasks();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Check if user triggered a search query
        if ( Intent.ACTION_SEARCH.equals(intent.getAction()))
        {
            // A search intent delivered to the running activity is handled the same way as a
            // submitted query.
            String query = intent.getStringExtra(SearchManager.QUERY);
            startGeocoding(query);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch( item.getItemId() )
        {
            case R.id.search:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Removed here and added again in onResume, so savedQuery follows query changes only while
        // the screen is in the foreground.
        SearchState.getInstance().removeQueryListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        app.trackScreen("Search");

        SearchState.getInstance().addQueryListener(this);
    }
}
