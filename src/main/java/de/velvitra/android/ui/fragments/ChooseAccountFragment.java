/*
 * Shows a clickable list of account names and passes the user's choices to the hosting activity.
 * The activity is cast to Listener on attach and dropped on detach, and clicks and the new account
 * menu item only reach it while it is attached. The adapter is made once in onCreate, bound to the
 * list view in onCreateView, and refilled from AccountsFacade on every resume.
 */
package de.velvitra.android.ui.fragments;

import android.accounts.Account;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.velvitra.android.R;
import de.velvitra.android.accounts.AccountsFacade;

/**
 * Lists the names of the device's accounts of this app's type. The attaching activity must
 * implement Listener; the menu offers a new account.
 */
public class ChooseAccountFragment extends Fragment implements AdapterView.OnItemClickListener {
    private Listener listener;
    /**
     * Holds only account names, so a click hands the listener the name and not the Account.
     */
    private ArrayAdapter<String> adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement Listener.
        listener = (Listener) activity;
    }

    @Override
    public void onDetach() {
        // Cleared so that events arriving after detach are dropped instead of reaching the old
        // activity.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's menu, with its new account item, is not added to the
        // activity's options menu.
        setHasOptionsMenu(true);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_accounts, container, false);

        ListView list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Accounts can be added or removed while this screen is in the background, so the list is
        // read again each time.
        adapter.clear();
        for (Account account : new AccountsFacade(getActivity()).getAccounts())
            adapter.add(account.name);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The name is read from the adapter at the clicked position and is passed on only while an
        // activity is attached.
        if (listener != null)
            listener.onAccountClick(adapter.getItem(position));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.choose_account, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_new_account) {
            if (listener != null)
                listener.onNewAccountClick();
            // The item counts as handled even with no listener, so it is not passed on to other
            // handlers.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Implemented by the hosting activity; onAccountClick receives the account name exactly as
     * listed.
     */
    public interface Listener {
        void onAccountClick(String name);

        void onNewAccountClick();
    }
}
