package com.galnodex.dmelements;

import static org.junit.Assert.assertEquals;

import com.galnodex.dmelements.classes.DMUtils;
import com.galnodex.dmelements.obj.SOAPData;

import org.junit.Test;

/** The request body the app sends and the error text it shows from a SOAP fault. */
public class SoapTextTest {

    @Test
    public void requestBodyEscapesValuesAndClosesEmptyOnes() {
        String body = new SOAPData().add("UserName", "Иванов & <Ко>").add("SN", "").add("Raw", "<x/>", false).toString();
        assertEquals("<UserName>Иванов &amp; &lt;Ко&gt;</UserName> \n<SN/> \n<Raw><x/></Raw> \n", body);
    }

    @Test
    public void faultTextIsTakenBetweenTheMarkers() throws Exception {
        String fault = "<soap:Fault><faultstring>Ошибка: &lt;WSERRSTART&gt;Пользователь не найден&lt;WSERREND&gt; (стек)</faultstring></soap:Fault>";
        assertEquals("Пользователь не найден", DMUtils.Companion.parseSOAPErrorString(fault));
        // Without markers the whole fault string is shown; a text without a fault element stays as it is.
        assertEquals("Нет связи", DMUtils.Companion.parseSOAPErrorString("<faultstring>Нет связи</faultstring>"));
        assertEquals("plain", DMUtils.Companion.parseSOAPErrorString("plain"));
    }
}
