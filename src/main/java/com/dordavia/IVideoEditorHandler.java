package com.dordavia;

import com.dordavia.ae.model.AETemplateInfo;

/** Implemented by an editor Activity that hosts MusicAEFragment; null means "no template". */
public interface IVideoEditorHandler {
    void setAETemplateInfo(AETemplateInfo info);
}
