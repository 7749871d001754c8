/*
 * Listens for phone-state events and copies cell location, service state and signal strength into
 * fields of its bw owner, stamping owner field t with the current time on each cell change. Each
 * callback catches every exception, so a failed parse or a null owner leaves the owner's earlier
 * values in place.
 */
package com.autonavi.tbt;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

final class by extends PhoneStateListener {
	private bw        a       = null;

	private by(bw owner) {
		this.a = owner;
	}

	by(bw owner, byte marker) {
		this(owner);
	}

	@Override
	public final void onCellLocationChanged(CellLocation cellLocation) {
		try {
			this.a.t = System.currentTimeMillis();
			this.a.x = cellLocation;
			super.onCellLocationChanged(cellLocation);
		} catch (Exception e) {
		}
	}

	@Override
	public final void onServiceStateChanged(ServiceState serviceState) {
		try {
			// k is set before the operator codes are parsed, so a non-numeric or short array from
			// bw.access$5100 leaves k true while o and p keep their old values.
			if (serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
				this.a.k = true;
				String[] operator = bw.access$5100(this.a.b);
				this.a.o = Integer.parseInt(operator[0]);
				this.a.p = Integer.parseInt(operator[1]);
			} else {
				this.a.k = false;
			}
			super.onServiceStateChanged(serviceState);
		} catch (Exception e) {
		}
	}

	@Override
	public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
		try {
			// When owner flag i is set, the CDMA dBm value is stored without conversion.
			if (this.a.i) {
				this.a.j = signalStrength.getCdmaDbm();
			}

			else {
				this.a.j = signalStrength.getGsmSignalStrength();

				// GSM ASU to dBm; 99 means unknown
				if (this.a.j == 99) {
					this.a.j = -1;
				} else {
					// Example: a reading of 20 gives 2 * 20 - 113 = -73.
					this.a.j = (2 * this.a.j - 113);
				}
			}
			super.onSignalStrengthsChanged(signalStrength);
		} catch (Exception e) {
		}
	}
}
