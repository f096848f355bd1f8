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

/**
 * Shows transactions and filters them by rewriting the passed-in list, the same way the borrower
 * list works.
 */
class TransactionAdapter(private val transactions: ArrayList<TransactionDetails>,private val currencyCode:String, private val onItemClick: (TransactionDetails) -> Unit)
    : RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder>(), Filterable {

    override fun getItemCount(): Int  = transactions.size


    class TransactionViewHolder(v: View, private val onItemClick: (TransactionDetails) -> Unit)
        : RecyclerView.ViewHolder(v), View.OnClickListener {
        var transaction: TransactionDetails = TransactionDetails()

        init{
            // Uses the transaction bound most recently, since holders are recycled.
            v.setOnClickListener { onItemClick(transaction) }
        }

        fun bind(trasaction: TransactionDetails, cCode:String){
            // The 8-digit form is read as alpha first, then red, green and blue.
            val color = Color.parseColor("#C3237C2C")
            val color1 = Color.parseColor("#ea4d4d")
            val amt = "$cCode ${String.format("%.2f", trasaction.transAmt)}"
            val type = trasaction.transType
            this.transaction = trasaction

            itemView.findViewById<TextView>(R.id.borrowerName).text = trasaction.borrowerNm
            itemView.findViewById<TextView>(R.id.txtRecovery).text = AppUtils.toRelativeDate(trasaction.transDt!!)
            itemView.findViewById<TextView>(R.id.pendingAmt).text = amt

            // Only "Loan" and "Recovery" set a colour; any other type keeps the colour the
            // recycled view last had.
            itemView.findViewById<TextView>(R.id.txtPending).text = trasaction.transType

            //Check Transation type
            if (type == "Loan") {
                itemView.findViewById<TextView>(R.id.txtPending).setTextColor(color1)
            }

            if (type == "Recovery") {
                itemView.findViewById<TextView>(R.id.txtPending).setTextColor(color)
            }

            Picasso.get()
                .load(trasaction.borrowerImage)
                .into(itemView.findViewById<CircleImageView>(R.id.borrowerImage))
        }

        // Item clicks are handled by the listener set in init
        override fun onClick(v: View) {
        }
    }

    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
        val transaction = transactions[position]
        val currencyCode = currencyCode
        holder.bind(transaction, currencyCode)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder {
        // Shares the borrower row layout, so the ids used in bind must exist there.
        var inflatedView = ViewGroupExtensionsKt.inflate(parent, R.layout.layout_borrower_list_adapter, false)
        return TransactionViewHolder(inflatedView, onItemClick)
    }

    /**
     * Full snapshot filled at construction; every search runs against it, and an empty query
     * returns all of it.
     */
    private val filteredTransactions = ArrayList<TransactionDetails>()

    init {
        filteredTransactions.addAll(transactions)
    }


    override fun getFilter(): Filter {
        return filter
    }

    private val filter = object : Filter() {
        override fun performFiltering(charSequence: CharSequence): FilterResults {
               val filterResults: ArrayList<TransactionDetails> = ArrayList()

            if (charSequence.isEmpty()) filterResults.addAll(filteredTransactions)
            else {
                for (result in filteredTransactions) {
                    // Matches on name or type, so "loan" lists every loan. transType is read only
                    // when the name fails, and a null in either throws.
                    if ((result.borrowerNm!!.lowercase(Locale.ROOT)
                            .contains(charSequence.toString().lowercase(Locale.ROOT))
                                ) || (result.transType!!.lowercase(Locale.ROOT)
                            .contains(charSequence.toString().lowercase(Locale.ROOT)))
                    ) {
                        filterResults.add(result)
                    }
                }
            }

            val results = FilterResults()
            results.values = filterResults
            return results

        }

        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            this@TransactionAdapter.transactions.clear()
            // Replaces the caller's list contents, then redraws all rows.
            this@TransactionAdapter.transactions.addAll((filterResults.values as ArrayList<TransactionDetails>))
            notifyDataSetChanged()
        }

    }
}
