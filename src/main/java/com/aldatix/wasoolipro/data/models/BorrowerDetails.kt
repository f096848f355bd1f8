/*
 * Carries one borrower's profile, address, contact, KYC and loan figures as a Parcelable data
 * class, so a record can travel inside an Android Parcel. writeToParcel writes every field in
 * constructor order. Nullable Boolean and Double fields are each preceded by an int presence flag,
 * 1 for present and 0 for null. BorrowerDetailsParcelCreator reads the values back in that same
 * sequence and passes them positionally to the constructor. Write order, read order and
 * constructor parameter order must stay aligned; adding, removing or moving a field means changing
 * all three, or later values are read from the wrong slots.
 */
package com.aldatix.wasoolipro.data.models

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

/**
 * Keep stops code shrinking from removing or renaming this class and its members.
 */
@Keep
data class BorrowerDetails(
        var borrowerID: String? = null,
        val bizId: String? = null,
        var borrowerName: String? = null,
        var borrowerImage: String? = null,
        var createdOn: String? = null,

        // address details
        var borrowerAddress: String? = null,
        var borrowerPinCode: String? = null,
        var borrowerCountryCode: String? = null,
        var borrowerCountryNm: String? = null,

        // contact details
        var borrowerContactNo: String? = null,
        var borrowerEmailId: String? = null,

        // kyc details
        var borrowerKycReq: Boolean? = false,
        var borrowerKycStatus: String? = "Inactive",
        var borrowerKycDate: String? = null,
        var borrowerKycDocType: String? = null,
        var borrowerKycDocNm: String? = null,
        var borrowerKycDocID: String? = null,
        var borrowerKycDocImg: String? = null,

        // loan details
        var loanAmt: Double? = 0.0,
        var interestAmt: Double? = 0.0,
        var recoveryAmt: Double? = 0.0,
        val recoveredAmt: Double? = 0.0,
        var remainingAmt: Double? = 0.0,
        var badDebtAmt: Double? = 0.0,

        val activeState: Boolean? = true,

        ) : Parcelable{
    companion object {
        /**
         * JvmField exposes CREATOR as a static field on BorrowerDetails itself, where the
         * Parcelable machinery looks it up by name; without it the value would sit behind a
         * companion getter.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BorrowerDetails> = BorrowerDetailsParcelCreator()
    }

    class BorrowerDetailsParcelCreator : Parcelable.Creator<BorrowerDetails> {
        override fun createFromParcel(parcel: Parcel): BorrowerDetails {
            return BorrowerDetails(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) {
                        // The nullable Boolean takes one or two ints: a flag, then 1 for true. For
                        // example, borrowerKycReq = false is written as 1, 0 and comes back as
                        // false, while null is written as a single 0 and comes back as null, not
                        // the constructor default false.
                        parcel.readInt() != 0
                    } else null,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) {
                        // Each amount is a flag followed by a double only when the flag is
                        // non-zero. A loanAmt of null is restored as null rather than the default
                        // 0.0, so readers of these fields must still handle null.
                        parcel.readDouble()
                    } else null,
                    if (parcel.readInt() != 0) {
                        parcel.readDouble()
                    } else null,
                    if (parcel.readInt() != 0) {
                        parcel.readDouble()
                    } else null,
                    if (parcel.readInt() != 0) {
                        parcel.readDouble()
                    } else null,
                    if (parcel.readInt() != 0) {
                        parcel.readDouble()
                    } else null,
                    if (parcel.readInt() != 0) {
                        parcel.readDouble()
                    } else null,
                    if (parcel.readInt() != 0) {
                        parcel.readInt() != 0
                    } else null,
            )
        }

        override fun newArray(size: Int): Array<BorrowerDetails?> {
            // Supplies an array of the requested size with every slot null, as Parcelable.Creator
            // requires for array unparceling.
            return arrayOfNulls(size)
        }
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(borrowerID)
        parcel.writeString(bizId)
        parcel.writeString(borrowerName)
        parcel.writeString(borrowerImage)
        parcel.writeString(createdOn)
        parcel.writeString(borrowerAddress)
        parcel.writeString(borrowerPinCode)
        parcel.writeString(borrowerCountryCode)
        parcel.writeString(borrowerCountryNm)
        parcel.writeString(borrowerContactNo)
        parcel.writeString(borrowerEmailId)
        // Parcel offers no nullable Boolean write, so presence is encoded by hand; this must match
        // the two-int read for borrowerKycReq in createFromParcel.
        if (borrowerKycReq != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (borrowerKycReq == true) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(borrowerKycStatus)
        parcel.writeString(borrowerKycDate)
        parcel.writeString(borrowerKycDocType)
        parcel.writeString(borrowerKycDocNm)
        parcel.writeString(borrowerKycDocID)
        parcel.writeString(borrowerKycDocImg)
        if (loanAmt != null) {
            parcel.writeInt(1)
            // The double-bang is needed because a mutable var cannot be smart cast after the null
            // check, even though the check just passed.
            parcel.writeDouble(loanAmt!!)
        } else {
            parcel.writeInt(0)
        }
        if (interestAmt != null) {
            parcel.writeInt(1)
            parcel.writeDouble(interestAmt!!)
        } else {
            parcel.writeInt(0)
        }
        if (recoveryAmt != null) {
            parcel.writeInt(1)
            parcel.writeDouble(recoveryAmt!!)
        } else {
            parcel.writeInt(0)
        }
        if (recoveredAmt != null) {
            parcel.writeInt(1)
            // recoveredAmt is a val, so the null check smart casts it and no double-bang is
            // required.
            parcel.writeDouble(recoveredAmt)
        } else {
            parcel.writeInt(0)
        }
        if (remainingAmt != null) {
            parcel.writeInt(1)
            parcel.writeDouble(remainingAmt!!)
        } else {
            parcel.writeInt(0)
        }
        if (badDebtAmt != null) {
            parcel.writeInt(1)
            parcel.writeDouble(badDebtAmt!!)
        } else {
            parcel.writeInt(0)
        }
        // activeState is the last value written and must stay the last value read, or the stream
        // ends misaligned.
        if (activeState != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (activeState == true) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
    }

}
