/*
 * Shows a searchable list of transactions in a RecyclerView, each row giving borrower name,
 * relative transaction date, type and amount, with the type colored for Loan and Recovery. The
 * list passed in is the one displayed, and a copy made at construction is what the filter
 * searches. Filter results are written back into the passed list before a full redraw. Tapping a
 * row passes its transaction to the supplied callback.
 */
package com.aldatix.wasoolipro.adapter

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aldatix.wasoolipro.R
import com.aldatix.wasoolipro.ViewGroupExtensionsKt
import com.aldatix.wasoolipro.data.models.TransactionDetails
import com.aldatix.wasoolipro.utils.AppUtils
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Locale

class TransactionAdapter(private val transactions: ArrayList<TransactionDetails>,private val currencyCode:String, private val onItemClick: (TransactionDetails) -> Unit)
    : RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder>(), Filterable {

    override fun getItemCount(): Int  = transactions.size


    class TransactionViewHolder(itemView: View, private val onItemClick: (TransactionDetails) -> Unit)
        : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * Replaced on each bind; the click listener reads it at click time, so a recycled row
         * reports its current transaction.
         */
        var transaction: TransactionDetails = TransactionDetails()

        init{
            itemView.setOnClickListener { onItemClick(transaction) }
        }

        fun bind(transaction: TransactionDetails, currencyCode:String){
            val recoveryColor = Color.parseColor("#C3237C2C")
            val loanColor = Color.parseColor("#ea4d4d")
            // Two decimals in the default locale, so 250.0 shows as the code followed by 250.00.
            val amountText = "$currencyCode ${String.format("%.2f", transaction.transAmt)}"
            val type = transaction.transType
            this.transaction = transaction

            itemView.findViewById<TextView>(R.id.borrowerName).text = transaction.borrowerNm
            // transDt must be non-null, or binding throws.
            itemView.findViewById<TextView>(R.id.txtRecovery).text = AppUtils.toRelativeDate(transaction.transDt!!)
            itemView.findViewById<TextView>(R.id.pendingAmt).text = amountText

            // The view that holds the balance-due label in borrower rows holds the transaction
            // type here.
            itemView.findViewById<TextView>(R.id.txtPending).text = transaction.transType

            //Check Transation type
            if (type == "Loan") {
                itemView.findViewById<TextView>(R.id.txtPending).setTextColor(loanColor)
            }

            if (type == "Recovery") {
                itemView.findViewById<TextView>(R.id.txtPending).setTextColor(recoveryColor)
            }

            Picasso.get()
                .load(transaction.borrowerImage)
                .into(itemView.findViewById<CircleImageView>(R.id.borrowerImage))
        }

        // Item clicks are handled by the listener set in init
        override fun onClick(v: View) {
        }
    }

    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
        val transaction = transactions[position]
        holder.bind(transaction, currencyCode)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder {
        // Shares the borrower row layout, so the ids used in bind must exist there.
        var inflatedView = ViewGroupExtensionsKt.inflate(parent, R.layout.layout_borrower_list_adapter, false)
        return TransactionViewHolder(inflatedView, onItemClick)
    }

    /**
     * Filled by the init block below. Kotlin runs property initializers and init blocks in
     * declaration order, so this list is ready before any filtering.
     */
    private val allTransactions = ArrayList<TransactionDetails>()

    init {
        allTransactions.addAll(transactions)
    }


    override fun getFilter(): Filter {
        return filter
    }

    private val filter = object : Filter() {
        override fun performFiltering(charSequence: CharSequence): FilterResults {
               val matches: ArrayList<TransactionDetails> = ArrayList()

            // An empty query returns the whole snapshot.
            if (charSequence.isEmpty()) matches.addAll(allTransactions)
            else {
                for (result in allTransactions) {
                    // Matches when the lowercased query appears in either the borrower name or the
                    // type, so the query loan lists every Loan transaction plus any borrower whose
                    // name contains loan; a null name or type throws.
                    if ((result.borrowerNm!!.lowercase(Locale.ROOT)
                            .contains(charSequence.toString().lowercase(Locale.ROOT))
                                ) || (result.transType!!.lowercase(Locale.ROOT)
                            .contains(charSequence.toString().lowercase(Locale.ROOT)))
                    ) {
                        matches.add(result)
                    }
                }
            }

            val results = FilterResults()
            results.values = matches
            return results

        }

        // Called on the UI thread; it overwrites the caller's list with the matches and redraws
        // every row.
        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            this@TransactionAdapter.transactions.clear()
            this@TransactionAdapter.transactions.addAll((filterResults.values as ArrayList<TransactionDetails>))
            notifyDataSetChanged()
        }

    }
}
