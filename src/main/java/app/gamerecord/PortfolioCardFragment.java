/*
 * Shows the member's linked card accounts with an info button, loading the list only after a
 * merge-result bundle arrives through the parent fragment manager. onCreateView registers that
 * result listener once; each result stores the merge state, wires up the views with a fresh
 * CardListAdapter and calls loadCards. loadCards hands the server list to the adapter, then uses
 * the member count together with the merge state to decide whether the info button and a merge
 * message are shown. The info button opens a RegisterDialog whose success reloads the list.
 */
package app.gamerecord;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentResultListener;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.util.CommonUtils;
import app.util.AppLogger;

import app.webapi.MemberListParser;

import sgt.o8app.R;
import sgt.o8app.dialog.RegisterDialog;
import sgt.o8app.ui.member.MemberPortfolioActivity;
import sgt.utils.website.request.MemberMobileGroupListRequest;

public class PortfolioCardFragment extends BaseFragment {
    private View rootView = null;
    private TextView titleView = null;
    private ImageView infoButton = null;
    private TextView emptyView = null;
    private ImageView addButton = null;
    private RecyclerView recyclerView = null;

    private CardListAdapter cardAdapter = null;

    private RegisterDialog registerDialog = null;

    /**
     * Read from the result bundle: with fewer than three members, 1 shows the info button, 2 a
     * merge failure message and 3 a merge success message; 0, the value for a missing key, shows
     * neither.
     */
    private int mergeAccountState = 0;

    /** The request holds its listener weakly; this keeps it until the reply. */
    private MemberMobileGroupListRequest.MemberMobileGroupListListener cardListListener = null;

    private void loadCards() {
        ((MemberPortfolioActivity) requireActivity()).showProgress(getString(R.string.hints_progress_working));
        // Each call replaces the stored listener, so the field only ever holds the listener of the
        // latest request.
        new MemberMobileGroupListRequest(cardListListener = new MemberMobileGroupListRequest.MemberMobileGroupListListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onSuccess(MemberListParser.MemberListResult listResult) {
                // setCards does not notify, so the refresh call follows it.
                cardAdapter.setCards(listResult.members);
                cardAdapter.notifyDataSetChanged();

                // 3個可註冊的都填滿，就不能再新增
                if (listResult.members.size() >= 3) {
                    // With three or more members both views are hidden whatever mergeAccountState
                    // holds.
                    infoButton.setVisibility(View.INVISIBLE);
                    emptyView.setVisibility(View.INVISIBLE);
                } else {
                    // The info button is shown only in state 1; for example, 2 members with state
                    // 3 hide the button and show the success message.
                    int visible = (mergeAccountState == 1 ? View.VISIBLE : View.INVISIBLE);
                    infoButton.setVisibility(visible);

                    // show the result of an account merge, if any
                    if (mergeAccountState == 2) {
                        emptyView.setText(R.string.memberinfo_account_merge_failure);
                        emptyView.setVisibility(View.VISIBLE);
                    } else if (mergeAccountState == 3) {
                        emptyView.setText(R.string.memberinfo_account_merge_success);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.INVISIBLE);
                    }
                }
                ((MemberPortfolioActivity) requireActivity()).dismissProgress();

            }

            // On error the list keeps its previous contents and only the progress indicator is
            // hidden; requireActivity throws if the fragment has been detached by then.
            @Override
            public void onError(String message) {
                ((MemberPortfolioActivity) requireActivity()).dismissProgress();
            }
        }).send();
    }


    /**
     * Runs on every merge result, so each result replaces the adapter and starts a new load.
     */
    private void initViews() {
        titleView = rootView.findViewById(R.id.txtTitle);
        infoButton = rootView.findViewById(R.id.btnInfo);
        emptyView = rootView.findViewById(R.id.textView_empty);
        addButton = rootView.findViewById(R.id.btnAdd);
        recyclerView = rootView.findViewById(R.id.listMember);

        titleView.setText(getString(R.string.portfolio_binding_info, 500, 3));
        infoButton.setOnClickListener(v -> showRegisterDialog(v));
        // Both views start hidden; loadCards sets their visibility once the list arrives.
        infoButton.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);

        cardAdapter = new CardListAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(cardAdapter);
        loadCards();
    }

    private void showRegisterDialog(View origin) {
        // Taps that follow too quickly are dropped, so only one dialog is built.
        if (CommonUtils.isRapidClick()) {
            return;
        }

        registerDialog = new RegisterDialog(requireContext(), new RegisterDialog.RegisterListener() {
            @Override
            public void showMessage(String message) {
                ((MemberPortfolioActivity) requireActivity()).showDialog(message, "");
            }

            @Override
            public void onSuccess() {
                // After a successful registration the list is reloaded and the same dialog is
                // shown again.
                loadCards();
                registerDialog.show();
            }

            @Override
            public void onServerResult(String apiName, int code, String result) {
                AppLogger.debugAndSend("SubRegisterError", "apiName = " + apiName + " / errCode = " + code + " / " + "errMsg = " + result);
            }
        });
        registerDialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_page_card;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and the result listener registered only on the first call, and only
        // if the base class reports it is ready; later calls reuse the cached view.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);

            if (isNotReady() == false) {
                listenForMergeResult();
            }

        }

        // A view may have only one parent, so the cached view is removed from its old container
        // before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void listenForMergeResult() {
        String requestKey = "requestKey";
        // Registered on the parent's fragment manager with this fragment as lifecycle owner, so
        // results are delivered only while this fragment is at least started, and the listener is
        // removed when it is destroyed.
        getParentFragmentManager().setFragmentResultListener(requestKey, this,
                new FragmentResultListener() {
                    @Override
                    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                        // getInt gives 0 when the key is absent, which leaves both merge messages
                        // and the info button hidden.
                        mergeAccountState = result.getInt("ShowNewMergeAccount");
                        initViews();
                    }
                });
    }

}
