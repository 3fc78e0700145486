/*
 * Lets a Swing text area take plain text dragged onto it and adds it to the text already there.
 * The constructor registers the instance as listener of a new DropTarget on the area. dragEnter
 * and dragOver ask isDragOK, so a drag is accepted only while the area is enabled and offers a
 * text/plain flavor. drop picks one flavor, preferring a unicode charset to ascii, and reads the
 * data as a reader, a string or a byte stream. It then appends the result of
 * VKCUtils.getUrlsFromString to the existing content.
 */
package vkc.retriever;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTextArea;

import vkc.misc.VKCLogManager;
import vkc.util.VKCUtils;

public class VKCTextAreaDropTarget implements DropTargetListener {

    /**
     * Created in the constructor and holds this listener's registration on the area.
     */
    private DropTarget target;

    private JTextArea targetTextArea;

    @SuppressWarnings("unused")
    private VKCTextAreaDropTarget() {
    }

    /**
     * Creating the DropTarget is what wires this listener into AWT drag and drop. The default
     * actions cover copy, move and link, so drags with any of these actions reach isDragOK.
     */
    public VKCTextAreaDropTarget(JTextArea targetTextArea) {
        this.targetTextArea = targetTextArea;
        target = new DropTarget(targetTextArea, this);
        target.setDefaultActions(DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK);
    }

    /**
     * Scans the flavors offered by the current drag and returns true at the first one whose
     * primary type is text and subtype plain, whatever its charset. A disabled area rejects every
     * drag, and a drag offering only image/png gives false.
     */
    private boolean isDragOK(DropTargetDragEvent event) {
        if (targetTextArea.isEnabled()) {
            List list = event.getCurrentDataFlavorsAsList();
            Iterator it = list.iterator();
            DataFlavor element = null;
            while (it.hasNext()) {
                element = (DataFlavor) it.next();
                if (element.getPrimaryType().equals("text") && element.getSubType().equals("plain")) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public void dragEnter(DropTargetDragEvent event) {
        if (isDragOK(event)) {
            // Accepting with the source's own actions keeps the action the drag started with.
            event.acceptDrag(event.getSourceActions());
        } else {
            event.rejectDrag();
        }
    }

    /**
     * Checked again on each move so the drag feedback stays the same as in dragEnter.
     */
    public void dragOver(DropTargetDragEvent event) {
        if (isDragOK(event)) {
            event.acceptDrag(event.getSourceActions());
        } else {
            event.rejectDrag();
        }
    }

    public void dragExit(DropTargetEvent dte) {
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    public void drop(DropTargetDropEvent dtde) {
        // A drop on a disabled area is ignored completely: it is neither accepted nor completed.
        if (targetTextArea.isEnabled()) {
            Transferable tr = dtde.getTransferable();
            DataFlavor[] flavors = tr.getTransferDataFlavors();
            String text = "";
            int dataIndex = -1;
            boolean isUnicode = false;
            // A unicode text/plain flavor sets dataIndex each time one is found, so the last such
            // flavor wins. An ascii one is taken only if nothing has been chosen yet. For flavors
            // [ascii, unicode] the index ends at 1 with isUnicode true. An exception from a single
            // flavor is logged and the scan goes on.
            for (int i = 0; i < flavors.length; i++) {
                try {
                    if (flavors[i] != null && tr.isDataFlavorSupported(flavors[i])
                            && flavors[i].getPrimaryType().equals("text") && flavors[i].getSubType().equals("plain") && flavors[i].getParameter("charset").equals("unicode")) {
                        dataIndex = i;
                        isUnicode = true;
                    } else if (flavors[i] != null && tr.isDataFlavorSupported(flavors[i]) && flavors[i].getPrimaryType().equals("text")
                            && flavors[i].getSubType().equals("plain") && flavors[i].getParameter("charset").equals("ascii") && dataIndex < 0) {
                        dataIndex = i;
                    }
                } catch (Exception e) {
                    VKCLogManager.errorLog(this, "", e.getMessage(), e);
                }
            }
            try {
                // The drop is accepted as a copy before getTransferData is called, whatever action
                // the drag used.
                dtde.acceptDrop(DnDConstants.ACTION_COPY);
                Object data = null;
                data = tr.getTransferData(flavors[dataIndex]);
                if (data == null) {
                    System.out.println("NULL");
                } else if (data instanceof StringReader) {
                    StringReader strRead = (StringReader) data;
                    BufferedReader buf = new BufferedReader(strRead);
                    String erg = "";
                    String line = "";
                    // Each line is trimmed and joined again with a newline, so indentation and
                    // trailing spaces from the source are dropped.
                    while ((line = buf.readLine()) != null) {
                        line = line.trim();
                        erg = erg + line + "\n";
                    }
                    erg.trim();
                    text = erg;
                } else if (data instanceof String) {
                    text = (String) data;
                } else if (data instanceof InputStream) {
                    InputStream is = (InputStream) data;
                    if (is != null) {
                        // The buffer is sized by available() and filled in one read call, so only
                        // the bytes reported at this point are taken.
                        int len = is.available();
                        if (isUnicode) {
                            // In the unicode case the bytes are decoded through Java's "Unicode"
                            // charset into a buffer of len chars.
                            Reader isr = new InputStreamReader(is, "Unicode");
                            char[] string = new char[len];
                            isr.read(string, 0, len);
                            // cut the text at the first null character
                            for (int j = 0; j < len; j++) {
                                if (string[j] == (char) 0) {
                                    len = j;
                                    break;
                                }
                            }
                            text = new String(string, 0, len);
                        } else {
                            byte[] string = new byte[len];
                            is.read(string, 0, len);
                            // The same cut at the first null as above, here on raw bytes, which
                            // the String constructor decodes with the platform default charset.
                            for (int j = 0; j < len; j++) {
                                if (string[j] == (byte) '\0') {
                                    len = j;
                                    break;
                                }
                            }
                            text = new String(string, 0, len);
                        }
                    }
                }
            } catch (Exception e) {
                VKCLogManager.errorLog(this, "", e.getMessage(), e);
            }
            // The new text goes after a newline and the whole result is trimmed, so a drop into an
            // empty area leaves no leading blank line.
            String oldText = targetTextArea.getText();
            targetTextArea.setText((oldText + "\n" + VKCUtils.getUrlsFromString(text)).trim());
            dtde.dropComplete(true);
        }
    }

}
