-- the table jMoney@Home keeps its purchases in
CREATE TABLE elroRio (
    Date DATE,
    What VARCHAR(255),
    Costs DECIMAL(10,2),
    Who_Paid VARCHAR(255),
    Necessity TINYINT
);
