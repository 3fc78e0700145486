/*
 * Reads the retriever's file text area, splits it on newlines and adds each line to a
 * DocumentSimilarity as a base document. It then writes up to the first five base key terms,
 * separated by spaces, into the retriever's URL field. An error dialog appears when there are no
 * lines or when the joined terms are blank. On every path without an exception, the keywords
 * button is re-enabled and the hourglass is cleared.
 */
package vkc.retriever;

import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;

import vkc.misc.DocumentSimilarity;
import vkc.misc.TermDescriptor;
import vkc.util.VKCStringUtils;

/**
 *
 * Thread to calculate the keywords of the base documents
 *
 */
public class KeywordThread extends Thread{

  /** loads the string constants from retriever */
  public static ResourceBundle language = ResourceBundle.getBundle( "vkc.retriever.retriever");
  
  /** base retriever */
  private Retriever retriever;

  
	/** Creates the thread for the given retriever */
	public KeywordThread(Retriever ret) {
		retriever = ret;
	}

	public void run(){
	    try{
          DocumentSimilarity ds = new DocumentSimilarity();
          String fileText = retriever.getFileTextArea().getText();
          ArrayList fileArrayList = VKCStringUtils.split(fileText ,"\n");
          int arraySize = fileArrayList.size();
          // Each line counts as one base document. Empty text yields no lines and goes to the
          // no-base-document dialog.
          if(arraySize > 0){
            for(int i = 0; i < arraySize; i++)
              ds.addBaseDocument((String)fileArrayList.get(i));
            Vector vec = ds.getBaseKeys();
            int length = 0;
            // This caps the output at five terms: 8 keys give 5 and 3 keys give 3.
            if (vec.size()>5)
              length = 5;
            else
              length = vec.size();
            String erg = "";
            for (int i=0; i<length; i++){
              String term = ((TermDescriptor)vec.get(i)).term;
              erg = erg + term + " ";
            }
            // The joined text is blank when there are no keys or only empty terms. The dialog is
            // shown, but the field is still set to the empty result below.
            if (erg.trim().length() == 0){
              JOptionPane.showMessageDialog(retriever,
               language.getString("error_convert_document_message"),
               language.getString("error_convert_document_title"),
               JOptionPane.ERROR_MESSAGE);
            }
            retriever.getUrlField().setText(erg.trim());
            retriever.setKeywordsButton(true);
            retriever.setHourglass(false);
          }
          else{
            JOptionPane.showMessageDialog(retriever,
               language.getString("error_no_base_document_message"),
               language.getString("error_no_base_document_title"),
               JOptionPane.ERROR_MESSAGE);
          }
          // These run after both branches, so the error branch also resets the button and
          // hourglass.
          retriever.setKeywordsButton(true);
          retriever.setHourglass(false);
        }
        catch (Exception exc){
          // Exceptions are only printed, which leaves the button and hourglass in their previous
          // state.
          exc.printStackTrace();
        }
	}
}
