/*
 * Home screen that reloads the stored article list from the default SharedPreferences each time
 * its view is built, then wires four buttons. Each button sets the activity title and puts a
 * ListViewFragment in fragmentContainer, with a KEYWORD argument naming one category. The
 * transaction pushes this screen onto the back stack under "mainfragment", so Back returns here.
 * The list fragment then filters ArticleLab by that keyword, and it starts a fetch because the
 * keyword is not new-articles.
 */
package com.callerex.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class MainPageFragment extends Fragment{



    public MainPageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.activity_main, container, false);
        getActivity().invalidateOptionsMenu();

        SharedPreferences mPrefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        // Replaces the in-memory list with the stored one, so any change ArticleLab has not saved
        // is lost at this point.
        ArticleLab.get(getActivity()).loadArticles(mPrefs);

        Button aboutCancerButton = (Button) v.findViewById(R.id.about_cancer);
        aboutCancerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().setTitle(R.string.about_cancer);
                Bundle bundle = new Bundle();
                // The keyword must equal the scraped category text exactly, since filtering
                // compares with equals.
                bundle.putString("KEYWORD","whatiscancer");
                Fragment listFragment = new ListViewFragment();
                listFragment.setArguments(bundle);
                FragmentManager fragmentManager = getFragmentManager();
                // replace removes this fragment's view. addToBackStack keeps the step so that Back
                // restores it.
                fragmentManager.beginTransaction()
                        .replace(R.id.fragmentContainer, listFragment)
                        .addToBackStack("mainfragment")
                        .commit();
            }
        });

        Button preventionButton = (Button) v.findViewById(R.id.prevention_protection);
        preventionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().setTitle(R.string.prevention_protection);
                Bundle bundle = new Bundle();
                // Same flow as above, with the prevention category keyword.
                bundle.putString("KEYWORD","prevention");
                Fragment listFragment = new ListViewFragment();
                listFragment.setArguments(bundle);
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.fragmentContainer, listFragment)
                        .addToBackStack("mainfragment")
                        .commit();
            }
        });

        Button earlyDetectionButton = (Button) v.findViewById(R.id.early_detection);
        earlyDetectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().setTitle(R.string.early_detection);
                Bundle bundle = new Bundle();
                // Same flow, with the early-detect category keyword.
                bundle.putString("KEYWORD","early-detect");
                Fragment listFragment = new ListViewFragment();
                listFragment.setArguments(bundle);
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.fragmentContainer, listFragment)
                        .addToBackStack("mainfragment")
                        .commit();
            }
        });

        Button campaignButton = (Button) v.findViewById(R.id.awareness_campaign);
        campaignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button sets the kids_corner title and passes the kidscorner keyword.
                getActivity().setTitle(R.string.kids_corner);
                Bundle bundle = new Bundle();
                bundle.putString("KEYWORD", "kidscorner");
                Fragment listFragment = new ListViewFragment();
                listFragment.setArguments(bundle);
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.fragmentContainer, listFragment)
                        .addToBackStack("mainfragment")
                        .commit();
            }
        });


        return v;

    }


}
