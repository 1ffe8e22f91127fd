<?xml version='1.0' encoding='UTF-8' ?>
<helpset version="2.0">
  <title>Администратор: справка</title>
  <maps>
    <homeID>Topic_62</homeID>
    <mapref location="admin.jhm"/>
  </maps>
</helpset>
