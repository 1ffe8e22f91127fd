<?xml version="1.0" encoding="UTF-8"?>
<!-- Текст для публикации в печатном издании (ext.oapi.xml.Builder): по строке на каждый документ
     с его номером в списке, типом и предметом. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="text" encoding="UTF-8"/>
    <xsl:template match="/documents">
        <xsl:for-each select="document">
            <xsl:value-of select="@name"/>. <xsl:value-of select="@type"/>: <xsl:value-of select="field[@name='Subject']"/>
            <xsl:text>&#10;</xsl:text>
        </xsl:for-each>
    </xsl:template>
</xsl:stylesheet>
