/*
 * Loops while owner flag k is true: it calls bk.access$4900 with field D, 1 and the current time,
 * then sleeps p ms, and any exception outside the sleep ends the thread.
 */
package com.autonavi.tbt;

public final class ch extends Thread {

	private bk a = null;

	ch(bk owner) {
		this.a = owner;
	}

	@Override
	public final void run() {
		try {
			while (this.a.k) {
				bk.access$4900(this.a,
						this.a.D, 1, System.currentTimeMillis());
				try {
					sleep(this.a.p);
				} catch (Exception e) {
				}
			}
		} catch (Exception error) {
		}
	}
}
