/*
 * Extends ArrayList with a swap that exchanges two positions in place.
 */
package com.fenritor.veihjelp.libs;

import java.util.ArrayList;

public class ArrayListPlus<E> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;

	public boolean swap(int src, int dest) {
		boolean ok = false;
		// Both indices must be below size(); otherwise nothing changes and false is returned.
		if (this.size() > src && this.size() > dest) {
			E obj = this.get(src);
			this.set(src, this.get(dest));
			this.set(dest, obj);
			ok = true;
		}

		return ok;
	}

}
