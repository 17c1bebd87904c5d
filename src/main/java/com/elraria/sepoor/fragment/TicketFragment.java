/*
 * Shows the tickets stored through DatabaseHelper in a list, with a status text in place of the
 * list when there are none. Tapping a row opens BookCodeActivity with that ticket's code, and the
 * menu's dialog sends a typed code there or to WebActivity. A long press opens
 * DeleteTicketItemDialog, which deletes the ticket and sends UPDATE_TICKET_BROADCAST.
 * mMessageReceiver answers that broadcast by calling updateAdapter, which onResume also calls, so
 * the list is reloaded from the database after each delete and each return to the screen.
 */
package com.elraria.sepoor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elraria.sepoor.BookCodeActivity;
import com.elraria.sepoor.R;
import com.elraria.sepoor.WebActivity;
import com.elraria.sepoor.adapter.TicketAdapter;
import com.elraria.sepoor.sqlite.helper.DatabaseHelper;
import com.elraria.sepoor.sqlite.model.Ticket;
import com.elraria.sepoor.util.Constant;
import com.elraria.sepoor.util.Utils;

import java.util.List;

public class TicketFragment extends Fragment {
  private Activity mActivity;
  private ListView lvData;
  /**
   * The same list object is held by the adapter, so updateAdapter refills it in place; assigning a
   * new list here would leave the adapter showing the old one.
   */
  private List<Ticket> tickets;
  private TicketAdapter adapter;
  private TextView tvStatus;

  /**
   * Registered in onAttach; it picks up the broadcast sent by DeleteTicketItemDialog.deleteData.
   */
  private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      updateAdapter();
      Utils.logger(TicketFragment.this, Log.INFO, "mMessageReceiver");
    }
  };

  public TicketFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    // The instance is kept across configuration changes, so onCreate does not run again for a
    // new activity; the receiver is registered in onAttach, which does.
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_ticket, container, false);
    tvStatus = (TextView)v.findViewById(R.id.status);
    lvData = (ListView)v.findViewById(R.id.list_ticket);
    tickets = DatabaseHelper.getInstance(mActivity).getAllTicket();
    // An empty result hides the list and shows the status text; only updateAdapter switches them
    // back once tickets exist.
    if (tickets == null || tickets.size() == 0) {
      tvStatus.setVisibility(View.VISIBLE);
      lvData.setVisibility(View.GONE);
    }
    adapter = new TicketAdapter(mActivity, tickets);
    lvData.setAdapter(adapter);

    // With clipping off, rows can scroll into the list's padding instead of being cut off at its
    // edge.
    lvData.setClipToPadding(false);
    Utils.setInsetsAll(mActivity, lvData);
    lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(mActivity, BookCodeActivity.class);
        // The booking_code extra uses the same key that openBookCode sets, so BookCodeActivity
        // gets the code the same way from both paths.
        intent.putExtra("booking_code", adapter.getItem(i).getCode());
        mActivity.startActivity(intent);
      }
    });
    lvData.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        DeleteTicketItemDialog deleteTicketItemDialog =
            DeleteTicketItemDialog.newInstance(adapter.getItem(i));
        // DeleteTicketItemDialog extends the framework android.app.DialogFragment, so it must be
        // shown with the activity's framework FragmentManager rather than the support one.
        deleteTicketItemDialog.show(mActivity.getFragmentManager(), "deleteTicketItemDialog");
        // Returning true consumes the long press, so the row's click listener does not also open
        // BookCodeActivity.
        return true;
      }
    });
    return v;
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.ticket_menu, menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_book_code) {
      showBookCodeDialog();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Asks for a booking code: Cek looks it up in BookCodeActivity, the neutral button checks it on
   * the railway's site in WebActivity.
   */
  private void showBookCodeDialog() {
    final EditText input = new EditText(mActivity);
    input.setHint(R.string.booking_code_hint);
    new AlertDialog.Builder(mActivity)
        .setTitle(R.string.check_booking_code)
        .setView(input)
        .setPositiveButton(R.string.check, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            openBookCode(new Intent(mActivity, BookCodeActivity.class), input.getText().toString());
          }
        })
        .setNeutralButton(R.string.check_on_site, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            // The site's session cookie, as ScheduleAdapter hands it on for a booking.
            Intent intent = new Intent(mActivity, WebActivity.class);
            intent.putExtra("cookie", CookieManager.getInstance().getCookie(Constant.REQUEST_BOOK_CODE));
            openBookCode(intent, input.getText().toString());
          }
        })
        .setNegativeButton("Batal", null)
        .show();
  }

  /**
   * The code is not trimmed: an empty field gives a toast and starts nothing, but a code of only
   * spaces is still sent.
   */
  private void openBookCode(Intent intent, String code) {
    if (code.length() == 0) {
      Toast.makeText(mActivity, R.string.booking_code_empty, Toast.LENGTH_SHORT).show();
      return;
    }
    intent.putExtra("booking_code", code);
    mActivity.startActivity(intent);
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.mActivity = activity;
    // This registration is paired with the unregistration in onDetach.
    LocalBroadcastManager.getInstance(mActivity).registerReceiver(mMessageReceiver,
        new IntentFilter(Constant.UPDATE_TICKET_BROADCAST)
    );
  }

  @Override public void onDetach() {
    super.onDetach();
    // mActivity still holds the activity set in onAttach, so this unregisters from the same
    // LocalBroadcastManager the receiver was added to.
    LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mMessageReceiver);
  }

  @Override public void onResume() {
    super.onResume();
    updateAdapter();
  }

  /**
   * runOnUiThread runs the body at once when called on the main thread and queues it otherwise.
   * The list is cleared and refilled from DatabaseHelper, then notifyDataSetChanged makes the
   * adapter redraw its rows.
   */
  public void updateAdapter() {
    Utils.logger(TicketFragment.class, Log.DEBUG, "updateAdapter");
    getActivity().runOnUiThread(new Runnable() {
      @Override public void run() {
        tickets.clear();
        tickets.addAll(DatabaseHelper.getInstance(mActivity).getAllTicket());
        adapter.notifyDataSetChanged();
        // Unlike onCreateView, this sets both views' visibility in each case, so the screen can
        // switch from the status text to the list and back again.
        if (tickets == null || tickets.size() == 0) {
          tvStatus.setVisibility(View.VISIBLE);
          lvData.setVisibility(View.GONE);
        } else {
          tvStatus.setVisibility(View.GONE);
          lvData.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  /**
   * Confirmation dialog for deleting one ticket. It must be built through newInstance so mTicket
   * is set before deleteData runs; a dialog that the system re-creates takes it from its saved
   * state.
   */
  public static class DeleteTicketItemDialog extends DialogFragment {
    /**
     * Set by newInstance on first creation and restored from the "ticket" entry when the system
     * re-creates the dialog.
     */
    private Ticket mTicket;

    public static DeleteTicketItemDialog newInstance(Ticket ticket) {
      DeleteTicketItemDialog deleteTicketItemDialog = new DeleteTicketItemDialog();
      deleteTicketItemDialog.setTicket(ticket);
      return deleteTicketItemDialog;
    }

    public void setTicket(Ticket ticket) {
      this.mTicket = ticket;
    }

    @Override public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // putSerializable takes a Serializable, so Ticket must implement it for this to compile and
      // for the ticket to survive re-creation.
      outState.putSerializable("ticket", mTicket);
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
      // On a first show savedInstanceState is null and mTicket keeps the value set by newInstance.
      if (savedInstanceState != null) {
        mTicket = (Ticket) savedInstanceState.getSerializable("ticket");
      }
      return new AlertDialog.Builder(getActivity()).setMessage(
          getResources().getString(R.string.delete_ticket))
          .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              deleteData();
            }
          })
          .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              dismiss();
            }
          })
          .create();
    }

    public void deleteData() {
      // A result of 0 is reported as a failed delete and any other value as success.
      int del = DatabaseHelper.getInstance(getActivity()).deleteTicket(mTicket);
      if (del == 0) {
        Toast.makeText(getActivity(), "Gagal menghapus data", Toast.LENGTH_SHORT).show();
      } else {
        Toast.makeText(getActivity(), "Data terhapus", Toast.LENGTH_SHORT).show();
      }
      // The broadcast is sent whether or not the delete succeeded, so TicketFragment reloads from
      // the database in both cases before the dialog closes.
      Intent intent = new Intent(Constant.UPDATE_TICKET_BROADCAST);
      LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
      dismiss();
    }
  }
}
