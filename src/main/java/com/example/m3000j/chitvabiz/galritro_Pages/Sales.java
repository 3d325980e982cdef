/*
 * Builds a two-tab screen in a FragmentTabHost whose tabs hold the Income and Wallet fragments.
 * onCreateView inflates the layout and stores this instance in the static onChangeTab.
 * setupTabHost then adds the tabs, selects the first and applies any targetTab or status argument.
 * Tab selection goes through setCurrentTab, which recolours the tab views, records the index in
 * the static salesCurrentTab, switches the host and copies the tab text into the title.
 * onHiddenChanged uses that index to pass visibility back to the matching child fragment.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.Listener.OnChangeTab;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;

public class Sales extends Fragment implements TabHost.OnTabChangeListener, OnChangeTab {

    public FragmentTabHost tabhost;
    private TextView title;
    private View view;
    private View tabView;
    /**
     * Value of the status argument; 4 makes setupTabHost add a NewSale fragment.
     */
    int status;
    /**
     * Parent container kept for the NewSale add in setupTabHost.
     */
    ViewGroup container;
    /**
     * Static handle to the most recently created instance, used to switch its tabs through setTab.
     */
    static OnChangeTab onChangeTab;

    /**
     * Index of the selected tab, kept static and read by onHiddenChanged.
     */
    public static int salesCurrentTab;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.sales, container, false);
        this.container = container;
        findView();
        initValue();
        setupTabHost();

        return view;
    }

    private void findView() {
        tabhost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        title = (TextView) view.findViewById(R.id.title);

    }

    private void initValue() {
        onChangeTab = this;
    }

    private void setupTabHost() {
        // Uses the child fragment manager so the tab fragments are nested inside this fragment.
        tabhost.setup(getContext(), getChildFragmentManager(), android.R.id.tabcontent);
        tabhost.setOnTabChangedListener(this);
        tabhost.getTabWidget().setDividerDrawable(null);

        // Any exception during tab setup or argument handling is swallowed, leaving whatever was
        // set up before it.
        try {
            // Tabs are added only when the widget has none, so setting up an already populated
            // host does not duplicate them.
            if (tabhost.getTabWidget().getTabCount() == 0) {
                // Tags are Operations constants parsed as ints; setupTab adds a tab only for 300
                // or 301.
                setupTab(getResources().getString(R.string.text_income), getResources().getString(R.string.icon_income), Integer.valueOf(Operations.Income));
                setupTab(getResources().getString(R.string.text_wallet), getResources().getString(R.string.icon_wallet), Integer.valueOf(Operations.Wallet));

                for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
                    final int finalI = i;
                    // Each tab view gets its own click listener that goes through setCurrentTab,
                    // so the colours and title stay in step with the selection.
                    tabhost.getTabWidget().getChildTabViewAt(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setCurrentTab(finalI);
                        }
                    });

                }
            }

            // Defaults to the first tab before any requested targetTab is applied.
            setCurrentTab(0);

            if (getArguments() != null) {

                int targetTab = getArguments().getInt("targetTab", -1);
                if (targetTab != -1) {
                    onChangeTab.setTab(targetTab);
                }

                status = getArguments().getInt("status", -1);
                if (status == 4) {
                    Operations.addFragment(this, new NewSale(), container, Operations.NewSale, null);
                }
            }
        } catch (Exception ex) {

        }
    }

    private void setupTab(String text, String drawable, int tag) {
        tabView = createTabView(tabhost.getContext(), text, drawable);

        // The spec's tag is the int tag as text. The content factory returns a zero-size
        // placeholder view; the visible content is the fragment class passed to addTab.
        TabHost.TabSpec tab = tabhost.newTabSpec(String.valueOf(tag)).setIndicator(tabView).setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                View fakeView = new View(tabhost.getContext());
                fakeView.setMinimumWidth(0);
                fakeView.setMinimumHeight(0);
                return fakeView;
            }
        });

        // Any tag other than 300 or 301 builds a spec but adds no tab.
        switch (tag) {
            case 300:
                tabhost.addTab(tab, Income.class, null);
                break;
            case 301:
                tabhost.addTab(tab, Wallet.class, null);
                break;
        }
    }

    private void setCurrentTab(int i) {
        // Greys every tab, then colours the chosen one. i must be a valid tab index, because
        // getChildTabViewAt returns null otherwise.
        for (int k = 0; k < tabhost.getTabWidget().getChildCount(); k++) {
            View view = tabhost.getTabWidget().getChildTabViewAt(k);
            TextView tab_icon = (TextView) view.findViewById(R.id.icon);
            TextView tab_text = (TextView) view.findViewById(R.id.text);
            tab_text.setTextColor(Color.parseColor("#818181"));
            tab_icon.setTextColor(Color.parseColor("#818181"));
        }

        View view = tabhost.getTabWidget().getChildTabViewAt(i);
        TextView tab_icon = (TextView) view.findViewById(R.id.icon);
        TextView tab_text = (TextView) view.findViewById(R.id.text);
        tab_text.setTextColor(Color.parseColor("#0db5a8"));
        tab_icon.setTextColor(Color.parseColor("#0db5a8"));

        salesCurrentTab = i;
        tabhost.setCurrentTab(i);
        // The title shows the selected tab's label.
        title.setText(tab_text.getText().toString());
    }

    private View createTabView(final Context context, String text, String drawable) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_menu_item_2, null);
        TextView tab_icon = (TextView) view.findViewById(R.id.icon);
        TextView tab_text = (TextView) view.findViewById(R.id.text);
        tab_text.setText(text);
        tab_icon.setText(drawable);
        return view;
    }

    @Override
    public void onTabChanged(String s) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            switch (salesCurrentTab) {
                case 0:
                    ((Income) getChildFragmentManager().findFragmentByTag(Operations.Income)).onHiddenChanged(false);
                    break;
                case 1:
                    ((Wallet) getChildFragmentManager().findFragmentByTag(Operations.Wallet)).onHiddenChanged(false);
                    break;
            }
        }
    }

    @Override
    public void setTab(int index) {
        setCurrentTab(index);
    }
}
