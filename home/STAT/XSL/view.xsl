<?xml version="1.0" encoding="UTF-8"?>
<!-- Общий вид XML-описаний органа статистики (шаблоны этой папки включают его): каждый элемент - заголовок с именем,
     его атрибуты - таблица имя/значение, затем текст и вложенные элементы. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="html" encoding="UTF-8"/>
    <xsl:template match="/">
        <html>
            <head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/><title><xsl:value-of select="local-name(*)"/></title></head>
            <body><xsl:apply-templates select="*"/></body>
        </html>
    </xsl:template>
    <xsl:template match="*">
        <div style="margin-left:1em">
            <b><xsl:value-of select="local-name()"/></b>
            <xsl:if test="@*">
                <table border="1">
                    <xsl:for-each select="@*">
                        <tr><td><xsl:value-of select="local-name()"/></td><td><xsl:value-of select="."/></td></tr>
                    </xsl:for-each>
                </table>
            </xsl:if>
            <xsl:for-each select="text()[normalize-space()]"><p><xsl:value-of select="."/></p></xsl:for-each>
            <xsl:apply-templates select="*"/>
        </div>
    </xsl:template>
</xsl:stylesheet>
