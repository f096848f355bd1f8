/*
 * Carries one transaction's borrower, loan and amount fields across Android components as a
 * Parcelable. writeToParcel writes the fields in a fixed order and createFromParcel reads them
 * back in that same order, so any added or moved field must change in both places. Each nullable
 * Double is preceded by an int flag so that null survives the round trip.
 */
package com.aldatix.wasoolipro.data.models

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class TransactionDetails(
    var transId: String? = null,
    var transDt: String? = null,
    var borrowerId: String? = null,
    var borrowerNm: String? = null,
    var borrowerImage: String? = null,
    var loanId: String? = null,
    var emiIdList: String? = null,
    var transAmt: Double? = 0.0,
    var badDebtAmt: Double? = 0.0,
    var transMode: String? = null,
    var transType: String? = null,
    var comment: String? = null
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransactionDetails> = ParcelCreator()

        class ParcelCreator : Parcelable.Creator<TransactionDetails> {
            override fun createFromParcel(parcel: Parcel): TransactionDetails {
                // Arguments follow the constructor order and must match writeToParcel exactly. For
                // each amount, a flag of 0 yields null rather than the 0.0 default.
                return TransactionDetails(
                    parcel.readString(), // transId
                    parcel.readString(), // transDt
                    parcel.readString(), // borrowerId
                    parcel.readString(), // borrowerNm
                    parcel.readString(), // borrowerImage
                    parcel.readString(), // loanId
                    parcel.readString(), // emiIdList
                    if (parcel.readInt() != 0) parcel.readDouble() else null, // transAmt
                    if (parcel.readInt() != 0) parcel.readDouble() else null, // badDebtAmt
                    parcel.readString(), // transMode
                    parcel.readString(), // transType
                    parcel.readString() // comment
                )
            }

            override fun newArray(size: Int): Array<TransactionDetails?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Returning 0 declares that no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(transId)
        parcel.writeString(transDt)
        parcel.writeString(borrowerId)
        parcel.writeString(borrowerNm)
        parcel.writeString(borrowerImage)
        parcel.writeString(loanId)
        parcel.writeString(emiIdList)
        // A null amount writes only the 0 flag and no double, so the reader must check the flag
        // before reading.
        transAmt?.let {
            parcel.writeInt(1) // Indica que o valor não é null
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0) // Indica que o valor é null
        badDebtAmt?.let {
            parcel.writeInt(1) // Indica que o valor não é null
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0) // Indica que o valor é null
        // The remaining strings come after both amounts, mirroring the read order.
        parcel.writeString(transMode)
        parcel.writeString(transType)
        parcel.writeString(comment)
    }
}
