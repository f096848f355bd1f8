/*
 * Shows a searchable list of borrowers in a RecyclerView, one row per BorrowerDetails with name,
 * id, relative creation date, photo and the amount still owed. The list passed in is the list on
 * screen. A copy of it taken at construction is what the name filter always searches, and the
 * filter then clears and refills the passed list and redraws. A tap hands the row's borrower to
 * the supplied callback, while a long press opens BorrowerActionSheet with that borrower and the
 * currency code.
 */
package com.aldatix.wasoolipro.adapter

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.aldatix.wasoolipro.R
import com.aldatix.wasoolipro.ViewGroupExtensionsKt
import com.aldatix.wasoolipro.borrower.BorrowerActionSheet
import com.aldatix.wasoolipro.data.models.BorrowerDetails
import com.aldatix.wasoolipro.utils.AppUtils
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Locale

class BorrowerAdapter(
    private val borrowers: ArrayList<BorrowerDetails>,private val currencyCode:String, private val onItemClick: (BorrowerDetails) -> Unit)
    : RecyclerView.Adapter<BorrowerAdapter.BorrowerViewHolder>(), Filterable{
    override fun getItemCount(): Int  = borrowers.size
    /**
     * Snapshot of the borrowers at construction that filtering reads exclusively, so items added
     * to the passed list later are never found by a search and are replaced by the next search
     * result.
     */
    val allBorrowers = ArrayList<BorrowerDetails>()

    init {
        allBorrowers.addAll(borrowers)
    }

    class BorrowerViewHolder(view: View, private val onItemClick: (BorrowerDetails) -> Unit)
        : RecyclerView.ViewHolder(view), View.OnLongClickListener {
        /**
         * Placeholder until the first bind; the click listener set in init reads this field at
         * click time, so it reports whichever borrower was bound most recently.
         */
        var borrower: BorrowerDetails = BorrowerDetails()
        /**
         * Kept from bind so the long-press sheet receives the same code that the row displays.
         */
        private var currencyCode = ""


        init{
            view.setOnClickListener{onItemClick(borrower)}
            view.setOnLongClickListener(this)
        }

        fun bind(details: BorrowerDetails, cCode: String){
            currencyCode = cCode

            val remainingAmt = details.remainingAmt

            itemView.findViewById<TextView>(R.id.borrowerName).text = details.borrowerName
            itemView.findViewById<TextView>(R.id.docId).text = details.borrowerID
            // createdOn must be non-null, or this throws before the rest of the row is filled.
            itemView.findViewById<TextView>(R.id.txtRecovery).text = AppUtils.relativeDate(details.createdOn!!)
            // Formats to two decimals in the default locale, so 1234.5 shows as the code, a space
            // and 1234.50.
            itemView.findViewById<TextView>(R.id.pendingAmt).text = "$cCode ${String.format("%.2f", remainingAmt)}"
            Picasso.get()
                .load(details.borrowerImage)
                .into(itemView.findViewById<CircleImageView>(R.id.borrowerImage))

            //If Amount Balance is Available show Balance Due Label
            if(remainingAmt!! > 0)
            {
                // Reached whenever anything is owed, even 0.50; a null amount throws first.
                itemView.findViewById<TextView>(R.id.txtPending).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.pendingAmt).visibility = View.VISIBLE
            }
            else
            {
                // Rows with a zero or negative balance hide both views, and hiding must be
                // explicit because a recycled row may still be VISIBLE from an earlier bind.
                itemView.findViewById<TextView>(R.id.txtPending).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.pendingAmt).visibility = View.GONE
            }

            this.borrower = details
        }

        override fun onLongClick(view: View?): Boolean {
            // Requires the row's context to be an AppCompatActivity; any other context makes this
            // cast throw.
            val fragmentManager = (itemView.context as AppCompatActivity).supportFragmentManager
            val actionSheet = BorrowerActionSheet()
            val bundle = Bundle()
            bundle.putParcelable("BORROWER", borrower)
            bundle.putString("cCode", currencyCode)
            actionSheet.arguments = bundle
            actionSheet.show(fragmentManager, "BottomSheetMenu")

            // Returning true consumes the long press, so the tap listener does not also fire.
            return true
        }
    }

    override fun getFilter(): Filter {
        return filter
    }

    private val filter = object: Filter() {
        override fun performFiltering(charSequence: CharSequence): FilterResults {
            var matches: ArrayList<BorrowerDetails> = ArrayList()

            // An empty query restores every borrower from the snapshot.
            if(charSequence.isEmpty()) matches.addAll(allBorrowers)
            else{
                for(borrower in allBorrowers){
                    // Case-insensitive substring match on the name using the root locale, so the
                    // query Ali matches Salim Khan; a null name throws.
                    if(borrower.borrowerName!!.lowercase(Locale.ROOT).contains(charSequence.toString().lowercase(Locale.ROOT)))
                        matches.add(borrower)
                }
            }

            var results = FilterResults()
            results.values = matches
            return results
        }

        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            // Runs on the UI thread after performFiltering finishes on a worker thread, and
            // replaces the contents of the list the caller passed in.
            this@BorrowerAdapter.borrowers.clear()
            this@BorrowerAdapter.borrowers.addAll(filterResults.values as ArrayList<BorrowerDetails>)
            notifyDataSetChanged()
        }

    }

    override fun onBindViewHolder(holder: BorrowerViewHolder, position: Int) {
        val borrower = borrowers[position]
        holder.bind(borrower, currencyCode)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BorrowerViewHolder {
        // Inflated without attaching to the parent, because RecyclerView adds the row itself.
        var inflatedView = ViewGroupExtensionsKt.inflate(parent, R.layout.layout_borrower_list_adapter, false)
        return BorrowerViewHolder(inflatedView, onItemClick)
    }


}
