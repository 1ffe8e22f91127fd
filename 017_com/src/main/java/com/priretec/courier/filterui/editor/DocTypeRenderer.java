package com.priretec.courier.filterui.editor;

import com.priretec.courier.doc.DocType;

/**
 * Wraps a DocType for list display; toString shows the type's name.
 */
class DocTypeRenderer {
    private DocType type;

    public DocTypeRenderer(DocType _type) {
        super();
        type = _type;
    }

    public DocType getType() {
        return type;
    }

    public String toString() {
        return type.getName();
    }

    /**
     * A String matches on the trimmed system name, and a blank string never matches. A DocType or
     * another renderer matches by DocType equality.
     */
    public boolean equals(Object o) {
        if (o == null) return false;

        if (o instanceof String) {//проверяем на имя для оперативных списков
            if (((String)o).trim().length() == 0) return false;
            return type.getSystemName().equals(((String)o).trim());
        }

        if (o instanceof DocType) {//проверяем объекты в списках документов
            return type.equals(o);
        }

        //проверяем тоже объекты (на всякий случай)
        if (o instanceof DocTypeRenderer) {//проверяем объекты в списках документов
            return type.equals(((DocTypeRenderer)o).getType());
        }
        return false;
    }
}
