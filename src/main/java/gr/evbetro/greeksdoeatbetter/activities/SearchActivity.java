/*
 * Switches among the producer, product and user search fragments according to the checked radio
 * button. The initial choice comes from an intent flag: the user search when the UsersActivity
 * flag is set, otherwise the producer search.
 */
package gr.evbetro.greeksdoeatbetter.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.RadioGroup;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.fragments.SearchProducerFragment;
import gr.evbetro.greeksdoeatbetter.fragments.SearchProductFragment;
import gr.evbetro.greeksdoeatbetter.fragments.SearchUserFragment;

public class SearchActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
    }

    @Override
    protected void initViews(){
        super.initViews();
        RadioGroup rgSearchViewType = (RadioGroup) findViewById(R.id.rg_search_view_type);
        // The listener is attached before check() so that the initial selection goes through
        // onCheckedChanged and loads the first fragment.
        rgSearchViewType.setOnCheckedChangeListener(this);
        if(getIntent().getBooleanExtra(UsersActivity.EXTRA_KEY_USER_ACTIVITY, false)){
            rgSearchViewType.check(R.id.rb_from_user_search);
        } else {
            rgSearchViewType.check(R.id.rb_from_producer_search);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each checked button replaces the contents of the same container with a new fragment
        // instance, so no search fragment survives a switch.
        switch (checkedId){

            case R.id.rb_from_producer_search:
                switchToFragment(SearchProducerFragment.newInstance(), R.id.fl_search_fragment_container, false, true, false, 0, 0);
                break;

            case R.id.rb_from_product_search:
                switchToFragment(SearchProductFragment.newInstance(), R.id.fl_search_fragment_container, false, true, false, 0, 0);
                break;

            case R.id.rb_from_user_search:
                switchToFragment(SearchUserFragment.newInstance(), R.id.fl_search_fragment_container, false, true, false, 0, 0);
                break;

            default:
                break;
        }
    }
}
