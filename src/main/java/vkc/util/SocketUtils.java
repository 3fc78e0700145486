package vkc.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

import vkc.misc.VKCLogManager;

/**
 * A utility class for socket operations.
 *
 */
public final class SocketUtils {
    /**
     * The classes that VKC's programs send each other: their own, with the strings,
     * numbers and collections these hold. An ObjectInputStream of a socket reads no others.
     */
    public static final String MESSAGE_CLASSES = "java.lang.*;java.util.*;vkc.**;!*";

    /**
    * Returns the socket's default BufferedReader.
    *
    * @param socket The socket for which the BufferedReader will be created.
    *
    * @return The socket's default BufferedReader.
    *
    * @throws IOException If an I/O error occurs when creating the input stream,
    * the socket is closed, the socket is not connected, the socket is shut down for
    * input, the socket's input has been shut, or if an I/O error occurs when creating
    * the input stream.
    */
   public static final BufferedReader getBufferedReader(Socket socket) throws IOException{
        return new BufferedReader(new InputStreamReader(socket.getInputStream()));
   }

   /**
    * Creates an ObjectInputStream that reads from the specified socket's InputStream.
    *
    * @param socket The socket for which the ObjectInputStream will be created.
    *
    * @return An ObjectInputStream.
    *
    * @throws IOException If the format of the socket's input data does not match that of ObjectInputStream.
    */
   public static final ObjectInputStream getObjectInputStream(Socket socket) throws IOException{
        ObjectInputStream ois = new ObjectInputStream(new DataInputStream(socket.getInputStream()));
        ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(MESSAGE_CLASSES));
        return ois;
   }

   /**
    * Returns a new BufferedInputStream for the specified socket.
    *
    * @param socket The socket for which the BufferedInputStream will be created.
    *
    * @return The created BufferedInputStream object.
    *
    * @throws IOException
    */
   public static final BufferedInputStream getBufferedInputStream(Socket socket) throws IOException{
        return new BufferedInputStream(socket.getInputStream());
   }

   /**
    * Returns a new BufferedOutputStream for the specified socket.
    *
    * @param socket The socket for which the BufferedOutputStream will be created.
    *
    * @return The created BufferedOutputStream object.
    *
    * @throws IOException
    */
   public static final BufferedOutputStream getBufferedOutputStream(Socket socket) throws IOException{
        return new BufferedOutputStream(socket.getOutputStream());
   }

   /**
    * Creates an ObjectOutputStream that writes to the specified socket's OutputStream.
    *
    * @param socket The socket for which the ObjectOutputStream will be created.
    *
    * @return An ObjectOutputStream.
    *
    * @throws IOException If there is an I/O error creating the stream.
    */
   public static final ObjectOutputStream getObjectOutputStream(Socket socket) throws IOException{
        return new ObjectOutputStream(new DataOutputStream(socket.getOutputStream()));
   }

   /**
    * Closes a socket safely.
    *
    * @param socket The socket to be closed.
    */
   public static void close(Socket socket){
       try{
         socket.close();
       }catch(IOException e){
           VKCLogManager.errorLog(SocketUtils.class, "", e.getMessage(), e);
       }
   }

}
