package vkc.misc;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Hashtable;

/**
 * <p>TransferableHashtable is a for VKC implemented class for transfer data between
 * application. In order to do so, it implements from the Tranferable interface and
 * implements its interface methods: getTransferData, getTransferDataFlavors() and
 * isDataFlavorSupported(DataFlavor f)</p>
 *
 */
public class TransferableHashtable implements Transferable {


	/**
	 * The DataFlavor to transfer hashtables
	 */
	public static DataFlavor HASHTABLE_FLAVOR =
				new DataFlavor(java.util.Hashtable.class, "Hashtable");

	/**
	 * The supported DataFlavors of this transferable
	 */
	DataFlavor flavors[] = { HASHTABLE_FLAVOR };

	/**
	 * The hashtable as the transferable data content.
	 */
	Hashtable hashtable;

	/**
	 * Private constructor - should newer used by publics
	 */
	private TransferableHashtable() { }

	/**
	 * Creates a transferable for the given hashtable.
	 */
	public TransferableHashtable(Hashtable hashtable) {
		this.hashtable = hashtable;
	}


	/**
	 * <p>Returns an array of DataFlavor objects indicating the flavors the data
	 * can be provided in. The array should be ordered according to preference
	 * for providing the data (from most richly descriptive to least descriptive).
	 * For VKC only the HASHTABLE_FLAVOR is supported</p>
	 *
	 * @return DataFlavor[] the dataflavors that are supported
	 */
	public synchronized DataFlavor[] getTransferDataFlavors() {
    	return flavors;
  	}

	/**
  	 * Returns whether or not the specified data flavor is supported for this object.
     * @param flavor the requested data flavor
     * @return boolean indicating wheter or not the data flavor is supported
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        if (flavor.getRepresentationClass() == java.util.Hashtable.class)
            return true;
        else
            return false;
    }

	/**
     * <p>Returns an object which represents the data to be transferred.
     * The class of the object returned is defined by the representation
     * class of the flavor.</p>
     *
     * @param flavor the requested flavor for the data
     * @return Object contains the hashtable<br/>
     * @exception IOException if the data is no longer available in the requested flavor.
     * @exception UnsupportedFlavorException if the requested data flavor is not supported.
     * @see DataFlavor#getRepresentationClass
     */
    public synchronized Object getTransferData(DataFlavor flavor)
       	throws UnsupportedFlavorException, IOException
    {
    	if (isDataFlavorSupported(flavor)) {
        	return hashtable;
      	} else {
        	throw new UnsupportedFlavorException(flavor);
      	}
  	}

}
