package com.dranefen.kaidianbao.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The pictures found in the media store, newest first.
 */
public class PictureData extends Model
{
    private static final long serialVersionUID = 1L;

    public ArrayList<PictureInfo> pictureInfos = new ArrayList<PictureInfo>();

    /**
     * One picture: its media-store id (-1 for a camera shot) and file path. Two infos are equal
     * when both match, so a selection survives being passed between screens as a copy.
     */
    public static class PictureInfo implements Serializable
    {
        private static final long serialVersionUID = 1L;

        public long   id;
        private String photoUrl    = "";
        private String description = "";
        private String photoName   = "";

        public String getPhotoUrl()
        {
            return photoUrl;
        }

        public void setPhotoUrl(String photoUrl)
        {
            this.photoUrl = photoUrl;
        }

        public void setDescription(String description)
        {
            this.description = description;
        }

        public void setPhotoName(String photoName)
        {
            this.photoName = photoName;
        }

        @Override
        public boolean equals(Object o)
        {
            if (!(o instanceof PictureInfo))
                return false;
            PictureInfo other = (PictureInfo) o;
            // description and photoName are ignored; only id and path decide equality.
            return id == other.id && (photoUrl == null ? other.photoUrl == null : photoUrl.equals(other.photoUrl));
        }

        @Override
        public int hashCode()
        {
            // Hashes the same two fields that equals compares. The id is folded from 64 to 32 bits
            // first, as Long.hashCode does.
            return (int) (id ^ (id >>> 32)) * 31 + (photoUrl == null ? 0 : photoUrl.hashCode());
        }
    }
}
