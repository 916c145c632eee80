/*
 * Stand-in for the real devices: the ContentDirectory of the stand-in media server
 * (StandInDevices). Browse serves a folder: object "0" is the folder itself, other ids are paths
 * relative to it; subfolders are containers, files are items whose res is their URL on the
 * stand-in's HTTP server, with the mime type by extension, the size and, for WAV, the duration.
 */
package standin;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.ContentDirectoryErrorCode;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.StorageFolder;
import org.jupnp.support.model.item.Item;

public class StandInContentDirectory extends AbstractContentDirectoryService {
    File root;
    String baseUrl;

    /**
     * The filter and sort criteria are ignored: every object carries all its properties, and
     * children come in the order Arrays.sort gives Files, by path name.
     */
    @Override
    public BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter, long firstResult,
            long maxResults, SortCriterion[] orderby) throws ContentDirectoryException {
        File file = fileOf(objectID);
        if (file == null || !file.exists())
            throw new ContentDirectoryException(ContentDirectoryErrorCode.NO_SUCH_OBJECT, objectID);
        DIDLContent didl = new DIDLContent();
        long total = 1;
        if (browseFlag == BrowseFlag.METADATA) {
            add(didl, file);
        } else {
            File[] children = file.listFiles();
            if (children == null)
                children = new File[0];
            Arrays.sort(children);
            total = children.length;
            for (long i = firstResult; i < children.length && (maxResults == 0 || i < firstResult + maxResults); i++)
                add(didl, children[(int) i]);
        }
        try {
            return new BrowseResult(new DIDLParser().generate(didl), didl.getCount(), total);
        } catch (Exception e) {
            throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS, e.toString());
        }
    }

    /** The file of an object id ("0" is the root), or null if the id names nothing inside the root. */
    File fileOf(String objectID) {
        if (objectID.equals("0"))
            return root;
        File file = new File(root, objectID);
        try {
            if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator))
                return null;
        } catch (Exception e) {
            return null;
        }
        return file;
    }

    private String idOf(File file) {
        if (file.equals(root))
            return "0";
        return file.getPath().substring(root.getPath().length() + 1).replace(File.separatorChar, '/');
    }

    private void add(DIDLContent didl, File file) {
        String id = idOf(file);
        String parentID = file.equals(root) ? "-1" : idOf(file.getParentFile());
        if (file.isDirectory()) {
            String[] children = file.list();
            didl.addContainer(new StorageFolder(id, parentID, file.getName(), "", children == null ? 0 : children.length, null));
            return;
        }
        String name = file.getName();
        String mime = mimeType(name);
        String title = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
        String upnpClass = mime.startsWith("audio/") ? "object.item.audioItem.musicTrack"
                : mime.startsWith("image/") ? "object.item.imageItem"
                : mime.startsWith("video/") ? "object.item.videoItem" : "object.item";
        Item item = new Item(id, parentID, title, "", new DIDLObject.Class(upnpClass));
        Res res = new Res(new ProtocolInfo("http-get:*:" + mime + ":*"), file.length(), urlOf(id));
        if (name.toLowerCase().endsWith(".wav"))
            res.setDuration(StandInDevices.formatTime(StandInDevices.wavDurationMs(file)));
        item.addResource(res);
        didl.addItem(item);
    }

    private String urlOf(String id) {
        StringBuilder url = new StringBuilder(baseUrl).append("files");
        try {
            for (String segment : id.split("/"))
                url.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return url.toString();
    }

    /**
     * The type is chosen only from this short list of extensions, never from the file's contents;
     * any other extension gives application/octet-stream.
     */
    static String mimeType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        if (ext.equals("wav")) return "audio/wav";
        if (ext.equals("mp3")) return "audio/mpeg";
        if (ext.equals("flac")) return "audio/flac";
        if (ext.equals("m4a") || ext.equals("aac")) return "audio/mp4";
        if (ext.equals("ogg")) return "audio/ogg";
        if (ext.equals("jpg") || ext.equals("jpeg")) return "image/jpeg";
        if (ext.equals("png")) return "image/png";
        if (ext.equals("mp4")) return "video/mp4";
        return "application/octet-stream";
    }
}
