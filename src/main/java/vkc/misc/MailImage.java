package vkc.misc;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * An image file embedded in a html mail. The html text refers to it by
 * its content id: image number n has the content id "image" + n, used as
 * &lt;img src="cid:image0"&gt; for the first image (the VKC logo).
 */
public class MailImage {

    private File file;

    private String contentId;


    /**
     * @param path	path of the image file
     * @param number	number of the image, gives the content id
     * @throws FileNotFoundException if there is no such file
     */
    public MailImage(String path, int number) throws FileNotFoundException {
        file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        contentId = "image" + number;
    }


    public File getFile() {
        return file;
    }


    public String getContentId() {
        return contentId;
    }

}
