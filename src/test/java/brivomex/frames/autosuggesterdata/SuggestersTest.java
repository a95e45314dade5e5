/*
 * Exercises the autosuggester sources for clients, products, cities, countries and alias emails
 * against a fresh company. Rows are saved through beans or ORMLite DAOs, and getItems is called
 * with the typed text and a limit of 10. Each item's HTML label bolds the matched part in its
 * stored case whatever the typed case, while its value and attached object feed the field being
 * filled. A second test turns on the stock_enabled setting and checks the coloured stock quantity
 * added to product labels.
 */
package brivomex.frames.autosuggesterdata;

import static org.junit.Assert.assertEquals;

import com.j256.ormlite.dao.DaoManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import brivomex.Common;
import brivomex.TestSupport;
import brivomex.beans.AliasEmail;
import brivomex.beans.Client;
import brivomex.beans.Product;
import brivomex.beans.State;
import brivomex.beans.Stock;
import brivomex.entities.AliasEmailEntity;
import brivomex.entities.StateEntity;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

public class SuggestersTest {

    @Before
    public void setUp() throws Exception {
        // the company is in Springfield, Illinois, United States of America
        TestSupport.newCompany();
    }

    @Test
    public void matchingRowsComeBackWithTheTypedPartInBold() throws Exception {
        Client acme = new Client();
        acme.setName("Acme Industries");
        acme.setBillingCity("Springfield");
        acme.setBillingState(Common.companyDetails.getState());
        acme.setShippingState(Common.companyDetails.getState());
        acme.save();
        Client bolt = new Client();
        bolt.setName("Bolt");
        bolt.save();
        // "ME" matches Acme Industries regardless of case but Bolt not at all; the label appends
        // the billing city after a bar.
        List<AutosuggesterItem> items = new SBACClients().getItems("ME", 10);
        assertEquals(1, items.size());
        assertEquals("<html>Ac<b>me</b> Industries | Springfield</html>", items.get(0).getHtml());
        assertEquals("Acme Industries", items.get(0).getValue());
        Client suggested = (Client) items.get(0).getObj();
        assertEquals(acme.getId(), suggested.getId());
        // The attached client arrives with its billing and shipping states loaded, with the same
        // ids as the company's state.
        assertEquals(Common.companyDetails.getState().getId(), suggested.getBillingState().getId());
        assertEquals(Common.companyDetails.getState().getId(), suggested.getShippingState().getId());

        Product widget = new Product();
        widget.setName("Blue Widget");
        widget.setPrice(new BigDecimal("5.50"));
        widget.save();
        items = new SBACProducts().getItems("wid", 10);
        assertEquals("<html>Blue <b>Wid</b>get</html>", html(items));
        assertEquals(new BigDecimal("5.50"), ((Product) items.get(0).getObj()).getPrice());

        // cities of the company's country only
        State elsewhere = new State();
        // A city in Canada is stored so the next lookup shows it is left out, since the company's
        // country is the United States.
        elsewhere.setCity("Fieldton");
        elsewhere.setCountry("Canada");
        elsewhere.save();
        items = new SBACCities(Common.connection).getItems("field", 10);
        assertEquals("<html>Spring<b>field</b>, Illinois</html>", html(items));
        assertEquals("Illinois", ((StateEntity) items.get(0).getObj()).getState());

        // Canada is both a listed country and a stored state's: it comes once
        assertEquals("<html><b>Can</b>ada</html>", html(new SBACCountries(Common.connection).getItems("can", 10)));

        AliasEmail ann = new AliasEmail();
        ann.setClientId(acme.getId());
        ann.setAlias("Ann Smith");
        ann.setEmail("ann@acme.example");
        AliasEmail desk = new AliasEmail();
        desk.setClientId(acme.getId());
        desk.setEmail("desk@acme.example");
        // The alias emails are written through an ORMLite DAO for AliasEmailEntity rather than
        // through a save method.
        DaoManager.createDao(Common.connection.getConnection(), AliasEmailEntity.class).create(ann);
        DaoManager.createDao(Common.connection.getConnection(), AliasEmailEntity.class).create(desk);
        // The address is HTML-escaped in the label; an entry with no alias shows only the
        // bracketed address, and its value keeps the literal angle brackets.
        assertEquals("<html><b>Ann</b> Smith &lt;ann@acme.example&gt;</html>", html(new SBACAliasEmail().getItems("ann", 10)));
        items = new SBACAliasEmail().getItems("desk", 10);
        assertEquals("<html>&lt;<b>desk</b>@acme.example&gt;</html>", html(items));
        assertEquals("<desk@acme.example>", items.get(0).getValue());
    }

    @Test
    public void productsShowTheirStockWhenStockIsOn() throws Exception {
        // Stock display is switched on through the config before any product is saved.
        Common.config.setValue("stock_enabled", "true");
        // 3.456 is shown as 3.46 in green, 0 as 0.00 in red, and a product with no stock row gets
        // no quantity at all.
        stocked("Bolt A", "3.456");
        stocked("Bolt B", "0");
        Product untracked = new Product();
        untracked.setName("Bolt C");
        untracked.setPrice(BigDecimal.ONE);
        untracked.save();

        // The extra SQL condition given to the constructor limits matches to products not marked
        // deleted; items come back in name order A, B, C.
        List<AutosuggesterItem> items = new SBACProducts("AND deleted = 'n'").getItems("bolt", 10);
        assertEquals(3, items.size());
        assertEquals("<html><b>Bolt</b> A <span style=\"color:green\">3.46 pcs.</span></html>", items.get(0).getHtml());
        assertEquals("<html><b>Bolt</b> B <span style=\"color:red\">0.00 pcs.</span></html>", items.get(1).getHtml());
        assertEquals("<html><b>Bolt</b> C</html>", items.get(2).getHtml());
    }

    private static void stocked(String name, String quantity) throws Exception {
        Product product = new Product();
        product.setName(name);
        product.setPrice(BigDecimal.ONE);
        product.save();
        Stock stock = new Stock();
        stock.setProduct(product);
        stock.setQuantity(new BigDecimal(quantity));
        stock.save();
    }

    /** The label of the one item given. */
    private static String html(List<AutosuggesterItem> items) {
        // When the list does not hold exactly one item, the failure message prints the whole list.
        assertEquals(new ArrayList<AutosuggesterItem>(items).toString(), 1, items.size());
        return items.get(0).getHtml();
    }
}
