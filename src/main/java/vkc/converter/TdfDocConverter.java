/*
 * Parses line-based TDF text into a list of TdfElement records and hands their text back either as
 * one UTF-8 stream or as a single section found by its heading. The second character of each line
 * selects its kind: V checks the version, T sets the title, P marks a paragraph break, and S lines
 * carry one or more weight:text pieces that parseLine turns into elements. convert sets the
 * separated flag just before calling parseLine, and every element of that S line copies it. While
 * parsing, text length is summed per weight so that convert can afterwards pick mostUsedWeight,
 * and minWeight keeps the smallest weight seen.
 */
package vkc.converter;

import cern.colt.list.IntArrayList;
import cern.colt.map.OpenIntIntHashMap;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import vkc.misc.VKCLogManager;
import vkc.util.FileUtils;
import vkc.util.StringUtils;
import vkc.util.VKCInputStream;
import vkc.util.VKCUtils;

public class TdfDocConverter extends DocConverter 
{
    //Document title
    private String title = null;
    // ArrayList of vkc.converter.TdfElement
    private ArrayList elements;
    //Are the following elements separated from the current ones?
    private boolean separated = false;
    //Text length per sentence weight (used for mostUsedWeight)
    private OpenIntIntHashMap weights = new OpenIntIntHashMap();
    //The most used sentence weight in the tdf-doc
    public int mostUsedWeight = -1;
    //The min sentence weight in the tdf-doc
    public int minWeight = Integer.MAX_VALUE;

    public TdfDocConverter() 
    {
        elements = new ArrayList();
    }

    //Convert the InputStream (expects a <V:1.0\n> in the first line)
    public void convert(InputStream docFile, Collection conversions) 
    {
        // The first six bytes are consumed to sniff the header; if they spell <V:1.0 the platform
        // default charset is used, otherwise the rest is read as UTF-8.
        byte[] version = new byte[6];
        try 
        {
            docFile.read(version);
            BufferedReader br;
            if(new String(version).equals("<V:1.0"))
                br = new BufferedReader(new InputStreamReader(docFile));
            else
                br = new BufferedReader(new InputStreamReader(docFile, "UTF-8"));
            // Skips what is left of the header line, so the Reader overload never sees the V line
            // on this path.
            br.readLine();
            convert(br, conversions);
        }
        catch(Exception e) { VKCLogManager.errorLog(this, "4", "Error in TDF-Stream.", e); }
    }

    //Convert the Reader (expects a <V:1.0\n> before the tdf-body)
    public void convert(java.io.Reader reader, Collection conversions) 
    {
        String line;
        char command;
        char lastCommand = '0';
        BufferedReader br = new BufferedReader(reader);
        try 
        {
            while((line = br.readLine()) != null)
            {
                line = line.trim();
                // Lines of zero or one character after trimming are ignored and do not change
                // lastCommand.
                if(line.length() > 1)
                {
                    command = line.charAt(1);
                    switch(command) 
                    {
                        case 'V':
                            // Takes the text between the first ':' and the closing character, e.g.
                            // <V:1.1> gives 1.1.
                            String version = line.substring(line.indexOf(":") + 1, line.length() - 1);
                            if(!version.equals("1.0") && !version.equals("1.1"))
                            {
                                VKCLogManager.errorLog(this, "2", "Wrong TDF-Version: " + version);
                                // Returning here, like the default branch, skips the
                                // mostUsedWeight pass below.
                                return;
                            }
                            break;
                        case 'T':
                            title = VKCUtils.tdfDecode(line.substring(line.indexOf(":") + 1, line.length() - 1));
                            break;
                        // P lines add no element; they only become lastCommand, so the next S line
                        // is flagged as separated.
                        case 'P':
                            break;
                        case 'S':
                            if(lastCommand == 'P')
                                separated = true;
                            else
                                separated = false;
                            parseLine(line);
                            break;
                        default:
                            VKCLogManager.errorLog(this, "1", "Can't parse this line: " + line);
                            return;
                    }
                    lastCommand = command;
                }
            }
        }
        catch(IOException ioe) 
        { 
            VKCLogManager.errorLog(this, "1", "Error in TDF-Stream.", ioe);
            // The reader is closed only on this failure path, and the weight pass below still runs
            // on whatever was parsed.
            FileUtils.closeReader(br);
        }

        // Picks the weight whose texts have the most characters in total; with strict > a tie
        // keeps the weight met first in this backward walk, e.g. sums {10:50, 12:20} give 10. With
        // no S elements it stays -1.
        IntArrayList usedWeights = weights.keys();
        int maxWeightCounter = -1;
        int tmpWeight;
        for(int i = usedWeights.size() - 1; i >= 0 ; i--)
        {
            tmpWeight = usedWeights.getQuick(i);
            int tmpWeightCounter = weights.get(tmpWeight);
            if(tmpWeightCounter > maxWeightCounter)
            {
                mostUsedWeight = tmpWeight;
                maxWeightCounter = tmpWeightCounter;
            }
        }
    }

    //Parse the TDF-Line <S:...> to the "elements"-ArrayList
    private final void parseLine(String line) 
    {
        String element = null;
        String text = null;
        int weight;
        int elementSeparatorIndex;
        int separatorIndex;
        boolean newLine = true;

        try 
        {
            do
            {
                // One S line can hold several elements joined by ><S:, e.g.
                // <S:12:Intro><S:10:Body>.
                elementSeparatorIndex = line.indexOf("><S:");
                if(elementSeparatorIndex < 0) 
                    element = line.substring(0, line.length() - 1);
                else
                {
                    element = line.substring(0, elementSeparatorIndex);
                    // Skips the 4-character joiner, so the next element starts without <S:
                    // (10:Body> in the example).
                    line = line.substring(elementSeparatorIndex + 4);
                }
                if(element.startsWith("<S:"))
                    element = element.substring(3);
                // Only the first ':' splits weight from text, so the text may itself contain
                // colons.
                separatorIndex = element.indexOf(':');
                weight = new Integer(element.substring(0, separatorIndex)).intValue();
                text = VKCUtils.tdfDecode(element.substring(separatorIndex + 1));

                if(weight < minWeight)
                    minWeight = weight;

                // newLine is true only for the first element of the line, while every element of
                // the line gets the same separated flag.
                elements.add(new TdfElement(text, weight, newLine, separated));
                
                //Count the text-length by its weight for the most used weight
                if(weights.containsKey(weight))
                {
                    int weightCounts = weights.get(weight);
                    weights.put(weight, weightCounts + text.length());
                }
                else 
                    weights.put(weight, text.length());
                newLine = false;
            }
            while(elementSeparatorIndex > 0);
        }
        catch (Exception e) { VKCLogManager.errorLog(this, "3", "Error in TDF-Sentence: " + line, e); }
    }

    public Collection getElements() { return elements; }
    public String getTitle() { return title; }

    //Generate an AsciiStream from the ArrayList "elements"
    public VKCInputStream getAsciiStream() 
    {
        TdfElement tmp = null;
        String line = "";

        if(elements != null)
        {
            StringBuffer text = new StringBuffer(1024);

            for(int i = 0; i < elements.size(); i++) 
            {
                tmp = (TdfElement)elements.get(i);
                // Each new-line element flushes the words gathered so far, then adds one line
                // break, or two if separated. The first element always has newLine set, so A, B,
                // then separated C give \nA B\n\nC.
                if(tmp.newLine) 
                {
                    text.append(line.trim());
                    line = "";
                    text.append('\n');
                    if(tmp.separated)
                        text.append('\n');
                }
                // Texts from one TDF line are joined by single spaces; the trailing one is trimmed
                // at the next flush.
                line += tmp.text + " ";
            }
            text.append(line.trim());
            byte[] asciiArray = (byte[])null;
            try { asciiArray = text.toString().getBytes("UTF-8"); }
            catch(UnsupportedEncodingException e) { asciiArray = new byte[0]; }
            // The length passed is the UTF-8 byte count, not the character count.
            return new VKCInputStream(new ByteArrayInputStream(asciiArray), asciiArray.length);
        }

        return null;
    }

    //Get section from the tdf-document. Begin of next section will be identified by higher weight.
    public StringBuffer getSection(String section) 
    {
        return getSection(section, null);
    }
    
    //Get section from the tdf-document. End is predefined by an endPhrase-Set 
    //or by elements with higher weight.
    public StringBuffer getSection(String section, Set sectionEndPhrases)
    {
        if(elements == null)
            return null;
        
        TdfElement tdf = null;
        String line = "";
        StringBuffer sectionText = new StringBuffer(1024);
        boolean sectionFound = false;
        int sectionTextWeight = -1;
        
        for(int i = 0; i < elements.size(); i++) 
        {
            tdf = (TdfElement)elements.get(i);
            // find the section
            if(tdf != null && (sectionFound || tdf.text.trim().equals(section)))
            {
                //detect next section
                if(!sectionFound)
                {
                    //get the weight of the text inside the section 
                    if(i + 1 < elements.size())
                        sectionTextWeight = ((TdfElement)elements.get(i + 1)).weight;
                    sectionFound = true;
                }
                else if(!StringUtils.isEmpty(tdf.text))
                {
                    // Without end phrases, the first element heavier than the body weight ends the
                    // section, e.g. heading 14, body 10, next heading 14; with end phrases weight
                    // is ignored.
                    if((sectionEndPhrases == null ? tdf.weight > sectionTextWeight :
                        sectionEndPhrases.contains(tdf.text.trim())))
                        break;
                    
                    if(tdf.newLine) 
                    {
                        sectionText.append(line.trim());
                        line = "";
                        sectionText.append('\n');
                        if(tdf.separated)
                            sectionText.append('\n');
                    }
                    line += tdf.text + " ";
                }
            }
        }
        // If the heading is never found this returns an empty buffer, not null.
        sectionText.append(line.trim());
        return sectionText;
    } 
}
