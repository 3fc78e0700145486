package vkc.ws.axis.service.patent;

import java.io.InputStream;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.axis.MessageContext;

import vkc.converter.DocConverter;
import vkc.converter.TdfDocConverter;
import vkc.converter.common.ConversionResponse;
import vkc.db.entities.VKCAdditionalDocumentFormat;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCDynaAttribute;
import vkc.db.entities.VKCSubCategory;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCAclSerializer;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentFormatSerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCDocumentTypeSerializer;
import vkc.exception.AclException;
import vkc.exception.ConverterException;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.search.ClassifyResultEntry;
import vkc.security.PermissionManager;
import vkc.security.VKCAcl;
import vkc.server.ConverterProxy;
import vkc.server.archive.DataStoreException;
import vkc.util.CategoryUtils;
import vkc.util.StringUtils;
import vkc.view.WebShare;

/**
 * Utils for the patent application service web service
 *
 * @todo Get rid off all the Hardcodings!!!
 */
public final class PatentUtils {
    public static final VKCDocument getOldestDocumentWithoutDynaAttributes(VKCCategory incomingCat) {
        Collection docs = incomingCat.getDocuments();

        VKCDocument oldestPatentAppDoc = null;

        for (Iterator iterator = docs.iterator(); iterator.hasNext();) {
            VKCDocument doc = (VKCDocument) iterator.next();

            if (doc.getDynaAttributes().size() > 0) {
                continue;
            }

            if (oldestPatentAppDoc == null) {
                oldestPatentAppDoc = doc;

                continue;
            }

            if (!doc.getPublished().before(oldestPatentAppDoc.getPublished())) {
                continue;
            }

            oldestPatentAppDoc = doc;
        }

        return oldestPatentAppDoc;
    }

    public static final VKCCategory getIncomingCategory(VKCCategory patentsCat)
                                                 throws DBException {
        return getCategoryWithDynaAttribute(patentsCat, "PAIncomingCat", "true");
    }

    public static final VKCCategory getIssuedCategory(VKCCategory patentsCat)
                                               throws DBException {
        return getCategoryWithDynaAttribute(patentsCat, "PAIssuedCat", "true");
    }

    public static final VKCCategory getRejectedCategory(VKCCategory patentsCat)
                                                 throws DBException {
        return getCategoryWithDynaAttribute(patentsCat, "PARejectedCat", "true");
    }

    /**
 * This method checks whether potentialPatentCat is a suitable category
     * for patent application. If it is we make it one, if not, we dont.
     * It checks whether this category is a patent capable category and if so
     * it creates three folders in it: INCOMING, ISSUED, REJECTED.
     * Furthermore it sets the DynaAttr PAStdTStart and PAStdTEnd which contains
     * a phrase whereever the State Of The Art section begins and any known phrases
     * which end the Descr. in which the State Of The Art section is embedded in.
     *
     * @param  potentialPatentCat the category to check
     *
     * @return true if the category is patent application capable, else false
     *
     * @throws DBException
     * @throws AclException
     *
     * @todo Refactor this method so it is easily extended. Question is where are the Dyna Attributes inserted...
     */
    public static boolean isCapablePatentCat(VKCCategory potentialPatentCat)
                                      throws DBException, AclException {
        if (potentialPatentCat == null) {
            VKCLogManager.infoLog(PatentUtils.class, "potentialPatentCat ist null!");

            return false;
        }

        VKCDynaAttribute patentCapAttr = potentialPatentCat.getDynaAttribute("PatentApplicationCapable");

        if (patentCapAttr == null) {
            return false;
        }

        if (!patentCapAttr.getValue().equalsIgnoreCase("true")) {
            return false;
        }

        VKCDynaAttribute stdtStart = potentialPatentCat.getDynaAttribute("PAStdTStart");

        if (stdtStart == null) {
            VKCDynaAttribute stdtStartAttr = new VKCDynaAttribute();
            stdtStartAttr.setDynaAttrId(new Integer(-1));
            stdtStartAttr.setName("PAStdTStart");
            stdtStartAttr.setValue("Description");
            potentialPatentCat.addDynaAttribute(stdtStartAttr);
        }

        VKCDynaAttribute stdtEnd = potentialPatentCat.getDynaAttribute("PAStdTEnd");

        if (stdtEnd == null) {
            VKCDynaAttribute stdtEndAttr = new VKCDynaAttribute();
            stdtEndAttr.setDynaAttrId(new Integer(-1));
            stdtEndAttr.setName("PAStdTEnd");
            stdtEndAttr.setValue("BRIEF DESCRIPTION OF THE DRAWINGS;BRIEF DESCRIPTION OF DRAWING");
            potentialPatentCat.addDynaAttribute(stdtEndAttr);
        }

        if ((stdtStart == null) || (stdtEnd == null)) {
            VKCCategorySerializer.saveCategory(potentialPatentCat);
        }

        if (!hasIncomingCategory(potentialPatentCat)) {
            VKCAcl acl = VKCAclSerializer.getAclByCategoryId(potentialPatentCat.getCategoryId());
            PermissionManager.setCategoryOwnerPermissions(new Integer(1),
                                                          potentialPatentCat.getCreatorId(),
                                                          potentialPatentCat.getCreatorId(), acl);
            acl.setAclId(null);

            VKCDynaAttribute incomingAttr = new VKCDynaAttribute();
            incomingAttr.setDynaAttrId(new Integer(-1));
            incomingAttr.setName("PAIncomingCat");
            incomingAttr.setValue("true");

            VKCCategory incomingCategory = new VKCCategory();
            incomingCategory.setName("Neuzug\u00e4nge");
            incomingCategory.setParentCategoryId(potentialPatentCat.getCategoryId());
            incomingCategory.setAcl(acl);
            incomingCategory.addDynaAttribute(incomingAttr);
            VKCCategorySerializer.saveCategory(incomingCategory);
            potentialPatentCat.addSubCategory(new VKCSubCategory(incomingCategory.getCategoryId(),
                                                                 incomingCategory.getName()));
        }

        if (!hasIssuedCategory(potentialPatentCat)) {
            VKCAcl acl = VKCAclSerializer.getAclByCategoryId(potentialPatentCat.getCategoryId());
            PermissionManager.setCategoryOwnerPermissions(new Integer(1),
                                                          potentialPatentCat.getCreatorId(),
                                                          potentialPatentCat.getCreatorId(), acl);
            acl.setAclId(null);

            VKCDynaAttribute issuedAttr = new VKCDynaAttribute();
            issuedAttr.setDynaAttrId(new Integer(-1));
            issuedAttr.setName("PAIssuedCat");
            issuedAttr.setValue("true");

            VKCDynaAttribute literatureAttr = new VKCDynaAttribute();
            literatureAttr.setDynaAttrId(new Integer(-1));
            literatureAttr.setName("PAPatentRelevantLiterature");
            literatureAttr.setValue("true");

            VKCCategory issuedCategory = new VKCCategory();
            issuedCategory.setName("Erteilte Patente");
            issuedCategory.setParentCategoryId(potentialPatentCat.getCategoryId());
            issuedCategory.setAcl(acl);
            issuedCategory.addDynaAttribute(issuedAttr);
            issuedCategory.addDynaAttribute(literatureAttr);
            VKCCategorySerializer.saveCategory(issuedCategory);
            potentialPatentCat.addSubCategory(new VKCSubCategory(issuedCategory.getCategoryId(),
                                                                 issuedCategory.getName()));
        }

        if (!hasRejectedCategory(potentialPatentCat)) {
            VKCAcl acl = VKCAclSerializer.getAclByCategoryId(potentialPatentCat.getCategoryId());
            PermissionManager.setCategoryOwnerPermissions(new Integer(1),
                                                          potentialPatentCat.getCreatorId(),
                                                          potentialPatentCat.getCreatorId(), acl);
            acl.setAclId(null);

            VKCDynaAttribute rejectedAttr = new VKCDynaAttribute();
            rejectedAttr.setDynaAttrId(new Integer(-1));
            rejectedAttr.setName("PARejectedCat");
            rejectedAttr.setValue("true");

            VKCCategory rejectedCategory = new VKCCategory();
            rejectedCategory.setName("Abgewiesene Patente");
            rejectedCategory.setParentCategoryId(potentialPatentCat.getCategoryId());
            rejectedCategory.setAcl(acl);
            rejectedCategory.addDynaAttribute(rejectedAttr);
            VKCCategorySerializer.saveCategory(rejectedCategory);
            potentialPatentCat.addSubCategory(new VKCSubCategory(rejectedCategory.getCategoryId(),
                                                                 rejectedCategory.getName()));
        }

        return true;
    }

    public static final boolean hasIncomingCategory(VKCCategory potentialPatentCat)
                                             throws DBException {
        return hasCategoryWithDynaAttribute(potentialPatentCat, "PAIncomingCat", "true");
    }

    public static final boolean hasIssuedCategory(VKCCategory potentialPatentCat)
                                           throws DBException {
        return hasCategoryWithDynaAttribute(potentialPatentCat, "PAIssuedCat", "true");
    }

    public static final boolean hasRejectedCategory(VKCCategory potentialPatentCat)
                                             throws DBException {
        return hasCategoryWithDynaAttribute(potentialPatentCat, "PARejectedCat", "true");
    }

    public static final boolean hasCategoryWithDynaAttribute(VKCCategory cat, String attrName,
                                                             String value)
                                                      throws DBException {
        for (Iterator iter = cat.getSubCategoriesIds().iterator(); iter.hasNext();) {
            VKCCategory subCat = VKCCategorySerializer.retrieveCategory((Integer) iter.next());
            VKCDynaAttribute attrIncommingCat = subCat.getDynaAttribute(attrName);

            if (attrIncommingCat != null) {
                if (attrIncommingCat.getValue().equalsIgnoreCase(value)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static final boolean hasDynaAttribute(Collection attrs, String attrName, String value) {
        for (Iterator iter = attrs.iterator(); iter.hasNext();) {
            VKCDynaAttribute attr = (VKCDynaAttribute) iter.next();

            if (attr.getName().equalsIgnoreCase(attrName)) {
                if (attr.getValue().equalsIgnoreCase(value)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static final boolean hasDocumentWithDynaAttribute(VKCCategory cat, String attrName,
                                                             String value) {
        for (Iterator iter = cat.getDocuments().iterator(); iter.hasNext();) {
            VKCDocument doc = (VKCDocument) iter.next();

            VKCDynaAttribute attr = doc.getDynaAttribute(attrName);

            if (attr != null) {
                if (attr.getValue().equalsIgnoreCase(value)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static final VKCCategory getCategoryWithDynaAttribute(VKCCategory cat, String attrName,
                                                                 String value)
                                                          throws DBException {
        for (Iterator iter = cat.getSubCategoriesIds().iterator(); iter.hasNext();) {
            VKCCategory subCat = VKCCategorySerializer.retrieveCategory((Integer) iter.next());
            VKCDynaAttribute attrIncommingCat = subCat.getDynaAttribute(attrName);

            if (attrIncommingCat != null) {
                if (attrIncommingCat.getValue().equalsIgnoreCase(value)) {
                    return subCat;
                }
            }
        }

        return null;
    }

    /**
 * This method uses extractStdT(VKCDocument patentDoc, String section, String sectionEndPhrases)
     * without any section end phrases.
     *
     * @param  patentDoc a patent application that is also existing in the V-KC
     * @param  section The section that will be extracted
     *
     * @return The section (without title heading) from the first occurence of such a section.
     *
     * @throws DataStoreException
     * @throws ConverterException
     * @throws DBException
     */
    public static final String extractStdT(VKCDocument patentDoc, String section)
                                    throws DataStoreException, ConverterException, DBException {
        return extractStdT(patentDoc, section, "");
    }

    /**
 * This method uses extractStdT(VKCDocument patentDoc, String section, Set sectionEndPhrases)
     * for the Set created of String sectionEndPhrases.
     *
     * @param  patentDoc a patent application that is also existing in the V-KC
     * @param  section The section that will be extracted
     * @param  sectionEndPhrases A String seperated by ';' containing all the phrases to look out for which
     * indicate that the first occurence of 'section' has ended.
     *
     * @return The section (without title heading) from the first occurence of such a section.
     *
     * @throws DataStoreException
     * @throws ConverterException
     * @throws DBException
     */
    public static final String extractStdT(VKCDocument patentDoc, String section,
                                           String sectionEndPhrases)
                                    throws DataStoreException, ConverterException, DBException {
        return extractStdT(patentDoc, section, getSectionEndPhrases(sectionEndPhrases));
    }

    /**
 * This method extracts the given section from the TDF format of a PatentApplication
     * doc. It returns the content of the section and drops the title.
     *
     * @param  patentDoc a patent application that is also existing in the V-KC
     * @param  section The section that will be extracted
     * @param  sectionEndPhrases A Set containing all the phrases to look out for which
     * indicate that the first occurence of 'section' has ended.
     *
     * @return The section (without title heading) from the first occurence of such a section,
     * or null if the document has no TDF format.
     *
     * @throws DataStoreException
     * @throws ConverterException
     * @throws DBException
     */
    public static final String extractStdT(VKCDocument patentDoc, String section,
                                           Set sectionEndPhrases)
                                    throws DataStoreException, ConverterException, DBException {
        Collection addDocs = patentDoc.getAdditionalDocumentFormats();

        if (addDocs.size() == 0) {
            convertAndSave(patentDoc);
            addDocs = patentDoc.getAdditionalDocumentFormats();
        }

        for (Iterator iter = addDocs.iterator(); iter.hasNext();) {
            VKCAdditionalDocumentFormat addDoc = (VKCAdditionalDocumentFormat) iter.next();

            if (addDoc.getDocTypeId().equals(new Integer(10))) {
                InputStream tdfStream = addDoc.getInputStream();

                DocConverter converter = DocConverter.createConverter(tdfStream,
                                                                      addDoc.getDocTypeId()
                                                                            .intValue());

                converter.convert(tdfStream, null);

                return ((TdfDocConverter) converter).getSection(section, sectionEndPhrases)
                                                    .toString();
            }
        }

        return null;
    }

    /**
 * Calls the ConverterProxy to convert a VKCDoc and serializes the additional formats.
     *
     * @param  doc a patent application that is also existing in the V-KC
     *
     * @return false if the doc could not be converted or no additional Docs where created, else true.
     *
     * @throws DBException
     * @throws ConverterException
     */
    public static final boolean convertAndSave(VKCDocument doc)
                                        throws DBException, ConverterException {
        ConverterProxy converter = new ConverterProxy();

        ConversionResponse response = converter.convert(doc);

        if (response == null) {
            return false;
        }

        Collection addDocFormats = response.getAdditionalDocFormats();

        if (addDocFormats == null) {
            return false;
        }

        doc.setAdditionalDocumentFormats(addDocFormats);
        VKCDocumentSerializer.saveDocument(doc, true, false);
        VKCDocumentFormatSerializer.saveAdditionalDocumentFormats(doc.getDocumentId(), addDocFormats);

        return true;
    }

    /**
 * Launches the classifcation process.
     *
     * @param  classifier The PatentClassifier that is to be used to measure the similarity between the patents
     * @param  patentDoc The patent application to classify
     * @param  categoryId The category to classify the patent against. Usually the PatentsCapableFolder.
     *
     * @return The id of the new result VKCDocument as a String or "" if no category id is given.
     *
     * @throws Exception
     */
    public static final String classify(PatentClassifier classifier,
                                        VKCDocument patentDoc, String categoryId)
                                 throws Exception {
        if (StringUtils.isEmpty(categoryId)) {
            return "";
        }

        VKCUser user = (VKCUser) MessageContext.getCurrentContext()
                                               .getProperty("authenticatedUser");
        VKCCategory patentCat = VKCCategorySerializer.retrieveCategory(new Integer(categoryId));

        String classifyResult = classifier.classify(patentCat, patentDoc, user);

        if (StringUtils.isEmpty(classifyResult)) {
            classifyResult = classifier.getResultTitle(patentDoc.getName()) + " ohne Ergebnis ;-(";
        }

        VKCDocument classifyResultDoc = new VKCDocument();
        classifyResultDoc.setCategoryId(patentDoc.getCategoryId());
        classifyResultDoc.setPublished(new Date());
        classifyResultDoc.setLastAccessed(null);
        classifyResultDoc.setLastAccessorId(null);
        classifyResultDoc.setLastChanged(new Date());
        classifyResultDoc.setLastChangerId(user.getUserId());
        classifyResultDoc.setPublisherId(user.getUserId());
        classifyResultDoc.setTitle(classifier.getResultTitle(patentDoc.getName()));
        classifyResultDoc.setName(classifier.getResultFilename(patentDoc.getName()));
        classifyResultDoc.setArchiveId(WebShare.archive.store(classifyResult.getBytes()));
        classifyResultDoc.setDocSize(new Long(classifyResult.getBytes().length));
        classifyResultDoc.setZipped(new Integer(0));
        classifyResultDoc.setDocumentType(VKCDocumentTypeSerializer.getDocumentTypeByExtension("TXT"));

        //This dyna attribute marks the result doc as not to be used in further classifications at this point.
        VKCDynaAttribute literatureAttr = new VKCDynaAttribute();
        literatureAttr.setDynaAttrId(new Integer(-1));
        literatureAttr.setName("PAPatentRelevantLiterature");
        literatureAttr.setValue("false");
        classifyResultDoc.addDynaAttribute(literatureAttr);
        VKCDocumentSerializer.saveDocument(classifyResultDoc, false, false);

        return classifyResultDoc.getDocumentId().toString();
    }

    /**
 * Gets the State Of The Art Document, which is identified by the dyna attribute PAStateOfTheArtDoc.
     *
     * @param  patentDoc The patent under consideration
     *
     * @return The Document marked as the std T doc.
     *
     * @throws DBException 
     */
    public static final VKCDocument getStdTDocument(VKCDocument patentDoc)
                                             throws DBException {
        VKCCategory thisPatentCat = patentDoc.getCategory();

        for (Iterator it = thisPatentCat.getDocuments().iterator(); it.hasNext();) {
            VKCDocument doc = (VKCDocument) it.next();

            if (doc.hasDynaAttribute("PAStateOfTheArtDoc")) {
                return doc;
            }
        }

        return null;
    }

    /**
 * Returns a Set of section end phrases, which is parsed with String.split().
     *
     * @param  sectionEnds A String containing the section end phrases which have to be seperated by ";"
     *
     * @return A Set containing Strings, or null if sectionEnds is empty
     */
    public static final Set getSectionEndPhrases(String sectionEnds) {
        if (StringUtils.isEmpty(sectionEnds)) {
            return null;
        }

        Set phrases = new HashSet();
        String[] parts = sectionEnds.split(";");

        for (int i = 0; i < parts.length; i++) {
            phrases.add(parts[i].trim());
        }

        return phrases;
    }

    /**
 * Returns the parent category of one of the three folders of the PAHierachy in which the patent is stored.
     *
     * @param  patentDocInIncomingCat A network share document in the incoming folder (Neuzugänge) of the
     * PA process.
     *
     * @return The potential parentCategory of this patent, which is a folder under which the PA process is
     * conducted.
     *
     * @throws DBException
     */
    public static final VKCCategory getPatentsCapableCategory(VKCDocument patentDocInIncomingCat)
                                                       throws DBException {
        Integer incomingCatId = CategoryUtils.getParentCategoryId(patentDocInIncomingCat.getCategoryId());

        return VKCCategorySerializer.retrieveCategory(CategoryUtils.getParentCategoryId(incomingCatId));
    }

    /**
 * This method maps the results of the classify to the parental folder. Since the patents are registered in
     * one of the PAhierachy folders but should be considered in the parental category as the "proper" patent
     * application the classification results get normed to their parent category. The scores of all results
     * of one parent category are summed up and divided by the number of these results.
     *
     * @param  results The classification results
     *
     * @return The results normed to their parent category, one per parent category
     *
     * @throws DBException
     */
    public static final Collection normResultsToParentCategory(Collection results)
                                                        throws DBException {
        Map catIdsCounts = new HashMap();
        Map filteredResults = new HashMap();

        for (Iterator iter = results.iterator(); iter.hasNext();) {
            ClassifyResultEntry entry = (ClassifyResultEntry) iter.next();
            entry.setCategoryId(CategoryUtils.getParentCategoryId(new Integer(entry.getCategoryId()))
                                             .toString());

            Integer count = (Integer) catIdsCounts.get(entry.getCategoryId());

            if (count == null) {
                catIdsCounts.put(entry.getCategoryId(), new Integer(1));
            } else {
                catIdsCounts.put(entry.getCategoryId(), new Integer(count.intValue() + 1));
            }

            ClassifyResultEntry fEntry = (ClassifyResultEntry) filteredResults.get(entry.getCategoryId());

            if (fEntry == null) {
                filteredResults.put(entry.getCategoryId(), entry);
            } else {
                fEntry.setScore(fEntry.getScore() + entry.getScore());
            }
        }

        Collection finalResults = filteredResults.values();

        for (Iterator finalIter = finalResults.iterator(); finalIter.hasNext();) {
            ClassifyResultEntry element = (ClassifyResultEntry) finalIter.next();
            element.setScore(element.getScore() / ((Integer) catIdsCounts.get(element.getCategoryId()))
                        .intValue());
        }

        return finalResults;
    }
}
