<?xml version="1.0" encoding="UTF-8"?>
<!-- Просмотр вложения органа статистики "описание ошибки" (ViewSTATXmlAttach2HTML): общий вид view.xsl. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:include href="view.xsl"/>
</xsl:stylesheet>
