package vkc.util;

import java.lang.reflect.Array;
import java.util.HashSet;
import java.util.Set;

public class ArrayUtils {

    private ArrayUtils() {}

    public static Integer[] removeElement(Integer[] array, Integer element) {
        return (Integer[]) removeElem(array, element);
    }
    public static Integer[] removeElement(Integer[] array, int element) {
        return (Integer[]) removeElem(array, new Integer(element));
    }
    public static Integer[] addElement(Integer[] array, Integer element) {
        return (Integer[]) addElem(array, element);
    }
    public static Integer[] addElement(Integer[] array, int element) {
        return (Integer[]) addElem(array, new Integer(element));
    }
    public static Integer[] addElementUnique(Integer[] array, Integer element) {
        return (Integer[]) addElemUnique(array, element);
    }
    public static Integer[] addElementUnique(Integer[] array, int element) {
        return (Integer[]) addElemUnique(array, new Integer(element));
    }

    public static Long[] removeElement(Long[] array, Long element) {
        return (Long[]) removeElem(array, element);
    }
    public static Long[] removeElement(Long[] array, long element) {
        return (Long[]) removeElem(array, new Long(element));
    }
    public static Long[] addElement(Long[] array, Long element) {
        return (Long[]) addElem(array, element);
    }
    public static Long[] addElement(Long[] array, long element) {
        return (Long[]) addElem(array, new Long(element));
    }
    public static Long[] addElementUnique(Long[] array, Long element) {
        return (Long[]) addElemUnique(array, element);
    }
    public static Long[] addElementUnique(Long[] array, long element) {
        return (Long[]) addElemUnique(array, new Long(element));
    }


    /** add elem to the end of the array ar */
    private static Object addElem(Object ar, Object elem) {

        // get the length of the array
       int arl = Array.getLength(ar);

        // create a new array of the same type
        // with one more element
       Object newar = Array.newInstance(ar.getClass().getComponentType(), arl+1);

        // copy the array
        System.arraycopy(ar, 0, newar, 0, arl);

        // set the last element to elem
       Array.set(newar, arl, elem);

        // return the new array
        return newar;
    }


    /** add elem to the end of the array ar
     *  if there is no equal element already inside ar */
    private static Object addElemUnique(Object ar, Object elem) {

        if (ArrayUtils.findElement(ar,elem) == -1)
            return addElem(ar,elem);

        return ar;

    }


    /** remove an element from an array */
    private static Object removeElem(Object ar, int pos) {
        // get the length of the array
        int arl = Array.getLength(ar);

        // create a new array of the same type
        // with one less element
        Object newar = Array.newInstance(ar.getClass().getComponentType(), arl-1);

        // copy the first pos elements
        System.arraycopy(ar, 0, newar, 0, pos);

        // and if the element removed is not
        // the last one...
        if (pos != arl-1) {
            // copy the other elements
            System.arraycopy(ar, pos + 1,
                             newar, pos, arl - pos - 1);
        }

        // return the new array
        return newar;
    }




    /** remove an element from an array */
    public static Object removeElem(Object ar, Object elem) {
        int index = findElement(ar,elem);

        if (index == -1) {
            return ar;
        }

        return removeElem(ar,index);
    }


    /** return the position of an element in the array or -1 if it is not found  */
    public static int findElement(Object ar, Object elem) {

        // get the length of the array
        int arl = Array.getLength(ar);
        Object obj;
        for (int i=0;i<arl;i++) {
            obj = Array.get(ar,i);
            if (obj == null) {
                if (obj == elem)
                    return i;
            } else {
                if (obj.equals(elem))
                   return i;
            }

        }
        return -1;
    }



    /*
     *  utility methods/functions
     */

    /**
     *  Returns a set of integers, given the array of strings of integer-values
     * @throws NumberFormatException
     */
    public static final Set toIntegerSet(String[] ids) throws NumberFormatException {
        if (ids == null) {
            return new HashSet();
        }
        Set idsSet = new HashSet();
        int length = ids.length;
        for (int i=0; i<length; i++) {
            idsSet.add(new Integer(ids[i]));
        }
        return idsSet;
    }


    /**
     *  Returns a set of integers, given the array of integers
     */
    public static final Set toIntegerSet(Integer[] ids) throws NumberFormatException {
        if (ids == null) {
            return new HashSet();
        }
        Set idsSet = new HashSet();
        int length = ids.length;
        for (int i=0; i<length; i++) {
            idsSet.add(ids[i]);
        }
        return idsSet;
    }

}
