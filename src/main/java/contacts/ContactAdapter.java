/*
 * Holds the caller's own list, not a copy, so a Contact whose flag the ClickListener changes shows
 * the new state once the caller asks for a redraw. onCreateViewHolder inflates contact_list_row
 * and gives every holder the same listener. onBindViewHolder only copies the name and the flag
 * onto the views.
 */
package contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvolio.contact.R;

import java.util.List;

/**
 * Shows each contact's name with a check box that mirrors isChecked. A tap on a row is handed to
 * the ClickListener with the row's position; the listener changes the list and redraws it.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private ViewHolder.ClickListener clickListener;
    private List<Contact> contacts;

    public ContactAdapter(Context context, ViewHolder.ClickListener clickListener, List<Contact> contacts) {
        inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.contacts = contacts;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.contact_list_row, parent, false);
        return new ViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Contact contact = contacts.get(position);
        holder.nameView.setText(contact.getDisplayName());
        // The tick is set on every bind because a recycled holder still shows the previous row's
        // tick.
        holder.checkBox.setChecked(contact.isChecked());
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        CheckBox checkBox;
        private ClickListener listener;

        public ViewHolder(View itemView, ClickListener listener) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvContactName);
            checkBox = itemView.findViewById(R.id.chkContact);
            this.listener = listener;
            // The whole row is the click target. The check box only displays the flag that
            // onBindViewHolder binds.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getBindingAdapterPosition gives the row's position in this adapter at the time of
            // the tap. It is RecyclerView.NO_POSITION (-1) while an update is still pending, so
            // the listener can receive -1.
            listener.onItemClicked(getBindingAdapterPosition());
        }

        /**
         * Receives the position of the tapped row.
         */
        public interface ClickListener {
            void onItemClicked(int position);
        }
    }
}
