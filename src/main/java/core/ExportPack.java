/*
 * Serializable bundle of a sheet format name, an orientation flag and the sheet panel, carried
 * together as one export request.
 */
package core;

import gui.InternalSheetPanel;

import java.io.Serializable;

public class ExportPack implements Serializable
{

    /**
     * Pinned so packs serialized earlier still deserialize after this class is recompiled.
     */
    private static final long serialVersionUID = -6676638271349811823L;

    public String sheetFormat;

    public boolean orientationHorizontal;

    public InternalSheetPanel sheet;

    public ExportPack(String sheetFormat, boolean orientationHorizontal, InternalSheetPanel sheet)
    {
        this.sheetFormat = sheetFormat;
        this.orientationHorizontal = orientationHorizontal;
        this.sheet = sheet;
    }
}
