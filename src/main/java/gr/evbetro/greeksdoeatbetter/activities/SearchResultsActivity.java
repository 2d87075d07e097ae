/*
 * Shows a list of search results passed in through the launching intent. It reads the parcelable
 * result list, sets a header that describes what was found, and hosts a fragment that renders the
 * list. The runtime type of the first result picks both the header text and the fragment class, so
 * each list is expected to hold one kind of item. The fragment gets the intent's full extras
 * bundle, not the list parsed here.
 */
package gr.evbetro.greeksdoeatbetter.activities;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.widget.TextView;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.fragments.SearchResultsProductProducerFragment;
import gr.evbetro.greeksdoeatbetter.fragments.SearchResultsUserFragment;
import gr.evbetro.greeksdoeatbetter.io.models.Producer;
import gr.evbetro.greeksdoeatbetter.io.models.Product;
import gr.evbetro.greeksdoeatbetter.io.models.User;

import java.util.List;

public class SearchResultsActivity extends BaseActivity {

    /**
     * Read from the EXTRA_KEY_SEARCH_RESULT intent extra; only its first element is inspected in
     * this class.
     */
    private List<Parcelable> mSearchResults;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_results);

        mSearchResults = getIntent().getParcelableArrayListExtra(EXTRA_KEY_SEARCH_RESULT);

        // A missing or empty list requests finish, because there is no first element to choose a
        // header from.
        if (mSearchResults == null || mSearchResults.size() == 0) finish();
    }

    @Override
    protected void initViews() {
        super.initViews();

        TextView tvHeader = (TextView) findViewById(R.id.tv_search_results_header);

        // Producers and products share one fragment but use different header strings, each
        // formatted with the first result's category name. For example, a first Producer whose
        // category resolves to some name gives the producer header label with that name
        // substituted in.
        if (mSearchResults.get(0) instanceof Producer) {
            String category = getResources().getString(((Producer) mSearchResults.get(0)).getCategory().getCategoryNameRes());
            tvHeader.setText(String.format(getString(R.string.producer_header_result_label), category));
            switchToFragment(SearchResultsProductProducerFragment.newInstance(getIntent().getExtras()),
                             R.id.fl_search_results_fragment_container,
                             false,
                             true,
                             false,
                             0,
                             0);
        } else if (mSearchResults.get(0) instanceof Product) {
            String category = getResources().getString(((Product) mSearchResults.get(0)).getCategory().getCategoryNameRes());
            tvHeader.setText(String.format(getString(R.string.product_header_result_label), category));
            switchToFragment(SearchResultsProductProducerFragment.newInstance(getIntent().getExtras()),
                             R.id.fl_search_results_fragment_container,
                             false,
                             true,
                             false,
                             0,
                             0);
        } else if (mSearchResults.get(0) instanceof User) {
            // User results get a fixed label with no category. If the first element is none of the
            // three types, the header text is left as it is and no fragment is added.
            tvHeader.setText(getString(R.string.user_search_label));
            switchToFragment(SearchResultsUserFragment.newInstance(getIntent().getExtras()),
                             R.id.fl_search_results_fragment_container,
                             false,
                             true,
                             false,
                             0,
                             0);
        }
    }
}
