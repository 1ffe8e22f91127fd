<?xml version="1.0" encoding="UTF-8"?>
<!-- Справка основной программы (courier.cfg: HelpSet): одна страница, ее карта и содержание. -->
<helpset version="2.0">
  <title>Справка</title>
  <maps>
    <homeID>main</homeID>
    <mapref location="map.jhm"/>
  </maps>
  <view>
    <name>TOC</name>
    <label>Содержание</label>
    <type>javax.help.TOCView</type>
    <data>toc.xml</data>
  </view>
</helpset>
