/*
 * Compares two stored documents and splits their text into matching old and new blocks for a
 * side-by-side page. When validate sees the initialize parameter, setNewText loads the two
 * selected documents and treats the later-published one as new. It turns each document into a line
 * array with slurp, runs Diff on the two arrays and walks the resulting change script with the
 * inner Base printer. Base reads and writes the form's own fields: counter marks how far the old
 * text has been used, and outOld and outNew grow together so that index i holds both versions of
 * one block. reset must clear counter, the lists and the pending strings before the next
 * comparison.
 */
package vkc.view.form;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.converter.DocConverter;
import vkc.db.entities.VKCAdditionalDocumentFormat;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCEntity;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.server.archive.DataStoreException;
import vkc.util.VKCInputStream;
import vkc.view.PageId;
import vkc.view.bean.Diff;

public final class CompareDocumentsForm extends BasicActionForm {
	
	private Integer categoryId =VKCEntity.ID_UNDEFINED;	
	private Integer documentId = null;
    private Integer selectedId = null;
    private Integer sourcePageId = PageId.CATEGORY_VIEW;
    private Integer targetId = null;
	private Integer subTargetId = null;
	/**
	 * Document ids as strings; setNewText reads only the first two, so fewer than two entries ends
	 * in an exception.
	 */
	private String [] selectedDocuments = new String [0];
	/**
	 * Output of slurp: text lines sit at even indexes with an empty string between each pair.
	 */
	private String [] newText = new String [0];
	private String [] oldText= new String [0];
	/**
	 * Index in oldText up to which blocks have already been emitted; it only moves forward.
	 */
	private int counter = 0;
	/**
	 * Parallel block lists: an equal entry at the same index in both lists is unchanged text, and
	 * a differing pair is a change.
	 */
	private ArrayList outOld = new ArrayList();
	private ArrayList outNew = new ArrayList();
	/**
	 * A hunk that both deletes and inserts collects its two sides here until the next unchanged
	 * block or the end of the script flushes them as one pair.
	 */
	private String oldChange = "";
	private String newChange = "";
	
	public abstract class Base {
	 
	 	protected PrintWriter outfile;
	 	protected Base(Object[] ft0, Object[] ft1)
		{
	    	file0 = ft0;
	    	file1 = ft1;
		}
	 	protected UnaryPredicate ignore = null;
	 	protected Object[] file0;
	 	protected Object[] file1;

	 	/**
	 	 * hunkfun returns its argument, so each change node is analyzed on its own, in script
	 	 * order.
	 	 */
	 	public void print_script(Diff.change script) {
	 		Diff.change next = script;
	 		while (next != null) {
	 			Diff.change t = next;
	 			Diff.change end = hunkfun(next);
	 			next = end.link;
	 			// The hunk is cut from the chain while it is analyzed, and the link is restored
	 			// afterward so the caller's script stays whole.
	 			end.link = null;
	 			analyze_hunk(t);
	 			end.link = next;
	 		}
	 		// Old text left after the last hunk is emitted by the null-hunk path of analyze_hunk,
	 		// which also flushes any pending change pair first.
	 		if (counter < oldText.length){
	 			analyze_hunk(next);
	 		} else if(!oldChange.equals("")){
	 			outOld.add(oldChange);
	 			outNew.add(newChange);
	 			newChange = "";
		 		oldChange = "";
	 		}
	 		return;
	 	}
	 
	 	protected Diff.change hunkfun(Diff.change hunk) {
	 		return hunk;
	 	}

	 	/**
	 	 * For a hunk with line0 2, deleted 1, line1 2, inserted 1 and old text a,b,c, the
	 	 * unchanged block "a\n" is emitted first and counter becomes 2. Then "b\n" is held in
	 	 * oldChange and counter becomes 4, and the new-side lines go into newChange.
	 	 */
	 	protected void analyze_hunk(Diff.change hunk) {
	 		int f0 = 0,l0 = 0,f1 = 0,l1 = 0;
	 		if (hunk != null) {
	 			f0 = hunk.line0;
	 			f1 = hunk.line1;
	 			// Last old index covered by the hunk; with deleted 0 it lies before f0 and the
	 			// deletion loop does not run.
	 			l0 = hunk.line0 + hunk.deleted - 1;
	 			l1 = hunk.line1 + hunk.inserted - 1;
	 		} else {
	 			// A null hunk means emit everything up to the end of the old text as unchanged,
	 			// using an empty change so neither the delete branch nor the insert branch runs.
	 			f0 = oldText.length;
	 			hunk = new Diff.change(0,0,0,0,null);						
	 		}
	 		if (counter < f0){
	 			//print unchanged text
	 			if(!oldChange.equals("")){
		 			outOld.add(oldChange);
		 			outNew.add(newChange);
		 			newChange = "";
			 		oldChange = "";
		 		}
	 			String block = "";
	 			while(counter< f0){
	 				if(!oldText[counter].equals("")){
	 					block += oldText[counter] + "\n";
	 				}
	 				// Steps of two skip the empty separator entries.
	 				counter+=2;
	 			}
	 			if(!block.equals("")){
	 				outNew.add(block);
	 				outOld.add(block);
	 			}
	 		}
	 		if (hunk.deleted != 0){
	 			//print old text
	 			String oldblock  = "";
	 			while (counter <= l0)
	 			{
	 				// A hunk may start on a separator index, so one step moves onto the text line.
	 				if(oldText[counter].equals("")) 
	 					counter += 1;
	 				oldblock += oldText[counter] + "\n";
	 				counter += 2;
	 			}
	 			if (hunk.inserted != 0){
	 				oldChange += oldblock;
	 			} else {
	 				// A pure deletion is paired with newChange, keeping both lists the same
	 				// length.
	 				outNew.add(newChange);
	 				outOld.add(oldblock);
	 			}
	 		}
	 		if (hunk.inserted != 0){
	 			//print new text 
	 			String newblock  = "";
	 			// Reads from newText, which is indexed by line1 and not by counter, because
	 			// counter follows only the old text.
	 			for(int ind =f1;ind<= l1;ind+=2) {
	 				if(newText[ind].equals("")) 
	 					ind+=1;
	 				newblock += newText[ind] + "\n";
	 			}
	 			if (hunk.deleted != 0){
	 				newChange += newblock;
	 			} else {
	 				outOld.add(oldChange);
	 				outNew.add(newblock);
	 			}
	 		}
	 	}
	}
	/**
	 * Sends each hunk straight to analyze_hunk without any extra formatting.
	 */
	public class NormalPrint extends Base {
	 	public NormalPrint(Object[] ft0, Object[] ft1)
	 	{
	 		super(ft0, ft1);
	 	}
	 
	 	protected void print_hunk(Diff.change hunk)
	 	{	
	 		analyze_hunk(hunk);
	 	}
	}

	 /**
	  * Returns an empty array when the document has no additional format with doc type id 10. If
	  * several match, the last one found is used.
	  */
	 static String[] slurp (VKCDocument document) throws IOException, DataStoreException {
        Object[] temp = document.getAdditionalDocumentFormats().toArray();
        VKCAdditionalDocumentFormat tdfFormat = null;
        
        for (int i = 0; i < temp.length; i++) {
        	if (((VKCAdditionalDocumentFormat)temp [i]).getDocTypeId().intValue() == 10) {
        		tdfFormat = (VKCAdditionalDocumentFormat) temp [i]; 
        	}
        }
        if (tdfFormat == null) {
        	return new String [0];
        } else {
        	VKCInputStream tdfStream = 	(VKCInputStream) tdfFormat.getInputStream();
	        DocConverter converter = DocConverter.createConverter(tdfStream, tdfFormat.getDocTypeId().intValue());
	        converter.convert(tdfStream, null);
	
	        // The converter's plain-text stream is decoded as UTF-8, and lines that are blank
	        // after trimming are dropped.
	        BufferedReader rdr = new BufferedReader(new InputStreamReader(converter.getAsciiStream(), "utf-8"));
	
			Vector lines = new Vector ();
			while (true) {
			    String line = rdr.readLine ();
			
			    if (line == null) {
			        break;
			    } else if (line.trim().length() > 0) {
			    	// the comparison reads text lines at even indexes, a blank line between two
			    	if (!lines.isEmpty()) lines.addElement ("");
			    	lines.addElement (line);
			    }
			} 
			String[] result = new String [lines.size ()];
			lines.copyInto (result);
	    
        	return result;
        }
	 }
    /**
     * Reset all fields to default values.
     */
     public void reset(ActionMapping mapping,
    						HttpServletRequest request) {
    	super.reset(mapping, request);
        categoryId = VKCEntity.ID_UNDEFINED;
        documentId = null;
        selectedId = null;
        sourcePageId = PageId.CATEGORY_VIEW;
		targetId = null;
		subTargetId = null;
		selectedDocuments = new String [0];
		newText = new String [0];
		oldText= new String [0];
		counter = 0;
		outOld = new ArrayList();
		outNew = new ArrayList();
		oldChange = "";
		newChange = "";
    }

    /**
     * Only a request carrying the initialize parameter runs the comparison. Any failure, including
     * a bad or missing id, becomes a general error instead of being thrown.
     */
    public ActionErrors validate(ActionMapping actionmapping, HttpServletRequest request) {
        
		ActionErrors actionerrors = new ActionErrors();
		if (request.getParameter("initialize")!=null){
			try{
				setNewText();
			} catch(Exception e){
				VKCLogManager.errorLog(this, "", e.getMessage(), e);
     			actionerrors.add("error", new ActionError("error.general", e.getMessage()));
			} 	
		}
		return actionerrors;
        
	}

	void setNewText() throws DBException, IOException, DataStoreException{
        VKCDocument document1 = VKCDocumentSerializer.retrieveDocument(Integer.valueOf(selectedDocuments[0]));
        VKCDocument document2 = VKCDocumentSerializer.retrieveDocument(Integer.valueOf(selectedDocuments[1]));
		// When both publish dates are equal, document1 is taken as the old text.
		if(document1.getPublished().after(document2.getPublished())){
			newText = slurp(document1);
			oldText = slurp(document2);
		}else {
			oldText = slurp(document1);
			newText = slurp(document2);
		}
		Diff d = new Diff(oldText,newText); 
		// A null script means the texts do not differ, and the null-hunk call then emits the whole
		// old text as one unchanged block.
		Diff.change script = d.diff_2(false);
		Base p = new NormalPrint(newText,oldText);
		if (script != null)
			p.print_script(script);
		else
			p.analyze_hunk(null); 
		return;
	}
    
    /**
     * @return the category id
     */
    public Integer getCategoryId() {
        return categoryId;
    }

    /**
     * @param categoryId the category id to set
     */
    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * @return the document id
     */
    public Integer getDocumentId() {
        return documentId;
    }

    /**
     * @param documentId The documentId to set.
     */
    public void setDocumentId(Integer documentId) {
        this.documentId = documentId;
    }
    /**
     * @return Returns the newText.
     */
    public String [] getNewText() {
        return newText;
    }

    /**
     * @return Returns the oldText.
     */
    public String [] getOldText() {
        return oldText;
    }

    /**
     * @param oldText The oldText to set.
     */
    public void setOldText(String [] oldText) {
        this.oldText = oldText;
    }

    
    public Integer getSelectedId() {
        return selectedId;
    }

    /**
     * True only when both lists have an entry at this index and the two strings are equal. An
     * index past either list gives false, not an exception.
     */
    public boolean getSameBlock(int block){
    	
    	String s1 = null;
        String s2 = null;
    	if((outOld.size()>block)&&(outNew.size()>block)){
    		s1 =(String) outOld.get(block); 
    		s2 =  (String) outNew.get(block);
    	}
    	if (s1 != null && s2 != null) {
    		return s1.equals(s2);
    	} else{
    		return false;
    	}

    }
    
    public void setSelectedId(Integer selectedId) {
        this.selectedId = selectedId;
    }


    public Integer getSourcePageId() {
		return sourcePageId;
	}

	public void setSourcePageId(Integer sourcePageId) {
		this.sourcePageId = sourcePageId;
	}

	/**
	 * @return Returns the subTargetId.
	 */
	public Integer getSubTargetId() {
		return subTargetId;
	}
	/**
	 * @param subTargetId The subTargetId to set.
	 */
	public void setSubTargetId(Integer subTargetId) {
		this.subTargetId = subTargetId;
	}
	
    /**
	 * @return Returns the targetId.
	 */
	public Integer getTargetId() {
		return targetId;
	}
	/**
	 * @param targetId The targetId to set.
	 */
	public void setTargetId(Integer targetId) {
		this.targetId = targetId;
	}
	/**
	 * Unlike getSameBlock, an index past the list throws IndexOutOfBoundsException.
	 */
	public String getOutNew(int index) {
		return (String) outNew.get(index);
	}
	public void setOutNew(ArrayList outNew) {
		this.outNew = outNew;
	}
	public ArrayList getOutOld() {
		return outOld;
	}
	public void setOutOld(ArrayList outOld) {
		this.outOld = outOld;
	}
	public String[] getSelectedDocuments() {
		return selectedDocuments;
	}
	public void setSelectedDocuments(String[] selectedDocuments) {
		this.selectedDocuments = selectedDocuments;
	}
       
}
