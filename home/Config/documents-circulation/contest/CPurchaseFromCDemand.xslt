<?xml version="1.0" encoding="UTF-8"?>
<!-- Сведение заявок в консолидированную закупку (ext.oapi.xml.Builder): к процедурам закупки (target)
     добавляются процедуры каждой заявки (demand, demand_1, ...). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:template match="/documents">
        <document>
            <table name="CP_PROC">
                <xsl:copy-of select="document[@name='target']/table[@name='CP_PROC']/row"/>
                <xsl:copy-of select="document[starts-with(@name, 'demand')]/table[@name='CP_PROC']/row"/>
            </table>
        </document>
    </xsl:template>
</xsl:stylesheet>
